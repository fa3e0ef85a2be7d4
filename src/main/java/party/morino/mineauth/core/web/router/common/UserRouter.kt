/*
 * Extension mounted under /user by CommonRouter; it registers no endpoints.
 */
package party.morino.mineauth.core.web.router.common

import io.ktor.server.routing.Route

object UserRouter {
    fun Route.userRouter() {
    }
}
