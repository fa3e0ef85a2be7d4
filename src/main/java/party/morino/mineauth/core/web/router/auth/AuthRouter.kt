package party.morino.mineauth.core.web.router.auth

import party.morino.mineauth.core.web.router.auth.oauth.OAuthRouter
import party.morino.mineauth.shadow.io.ktor.server.routing.Route

object AuthRouter {
    /**
     * Mounts the well-known, OAuth and login routes under this route.
     */
    fun Route.authRouter() {
        with(WellKnownRouter) { wellKnownRouter() }
        with(OAuthRouter) { oauthRouter() }
        with(LoginRouter) { loginRouter() }
    }
}
