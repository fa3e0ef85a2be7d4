/*
 * Mounts the auth routes on a Ktor route and serves an OpenID discovery document whose endpoint
 * URLs are all built from the configured base URL.
 */
package party.morino.mineauth.core.web.router.auth

import party.morino.mineauth.core.web.router.auth.oauth.OAuthRouter
import io.ktor.server.routing.Route
import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import party.morino.mineauth.core.file.data.MineAuthConfig

object AuthRouter {
    /**
     * Installs discovery, OAuth and login routes on the receiver; each router is a Route
     * extension, so `with` brings it into scope.
     */
    fun Route.authRouter() {
        with(WellKnownRouter) { wellKnownRouter() }
        with(OAuthRouter) { oauthRouter() }
        with(LoginRouter) { loginRouter() }
    }
}

object WellKnownRouter : KoinComponent {
    private val config: MineAuthConfig by inject()

    fun Route.wellKnownRouter() = get("/.well-known/openid-configuration") {
        val base = config.server.baseUrl
        call.respondText(
            """{"issuer":"$base","authorization_endpoint":"$base/login","token_endpoint":"$base/oauth2/token",
"userinfo_endpoint":"$base/oauth2/userinfo","response_types_supported":["code"],
"grant_types_supported":["authorization_code","refresh_token"],"subject_types_supported":["public"],
"id_token_signing_alg_values_supported":["HS256"],"token_endpoint_auth_methods_supported":["client_secret_post"]}""",
            ContentType.Application.Json,
        )
    }
}
