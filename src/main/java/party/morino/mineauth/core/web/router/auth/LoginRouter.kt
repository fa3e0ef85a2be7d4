/*
 * Serves /login by rendering the Velocity template login.vm with an empty model, so the template
 * receives no variables.
 */
package party.morino.mineauth.core.web.router.auth

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import io.ktor.server.velocity.VelocityContent

object LoginRouter {
    fun Route.loginRouter() {
        route("/login") {
            // ログイン画面のGETのみを許可
            get {
                call.respond(VelocityContent("login.vm",emptyMap()))
            }
        }
    }
}
