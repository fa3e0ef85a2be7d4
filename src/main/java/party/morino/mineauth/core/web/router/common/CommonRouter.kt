/*
 * Mounts ServerRouter's routes under /server and UserRouter's routes under /user, relative to the
 * extended route.
 */
package party.morino.mineauth.core.web.router.common

import io.ktor.server.routing.Route
import io.ktor.server.routing.route

object CommonRouter {
    fun Route.commonRouter() {
        route("/server") {
            with(ServerRouter) { serverRouter() }
        }
        route("/user") {
            with(UserRouter) { userRouter() }
        }
    }
}
