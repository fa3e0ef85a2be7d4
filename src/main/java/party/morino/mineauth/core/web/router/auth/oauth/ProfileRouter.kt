/*
 * Answers userinfo requests that the "user-oauth-token" authenticator accepted: reads the player
 * UUID and scope claims from the JWT, resolves the player's name, optionally derives an email and
 * LuckPerms groups, then lets UserInfoResponse.fromScopes choose which fields to return.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import io.opentelemetry.api.trace.Span

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import party.morino.mineauth.core.file.data.MineAuthConfig
import party.morino.mineauth.core.integration.luckperms.LuckPermsIntegration
import party.morino.mineauth.core.utils.PlayerUtils
import party.morino.mineauth.core.web.components.auth.UserInfoResponse
import party.morino.mineauth.core.web.telemetry.TelemetryAttributes
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.jwt.JWTPrincipal
import io.ktor.server.auth.principal
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

object ProfileRouter : KoinComponent {
    private val config: MineAuthConfig by inject()

    fun Route.profileRouter() {
        authenticate("user-oauth-token") {
            get("/userinfo") {
                // The !! relies on authenticate having already rejected requests without a JWT
                // principal.
                val principal = call.principal<JWTPrincipal>()!!
                val payload = principal.payload

                val playerUniqueIdStr = payload.getClaim("playerUniqueId").asString()
                val playerUniqueId = PlayerUtils.toUUID(playerUniqueIdStr)
                val offlinePlayer = PlayerUtils.toOfflinePlayer(playerUniqueId)
                // A player with no known name falls back to "Unknown", which also feeds the
                // generated email.
                val username = offlinePlayer.name ?: "Unknown"

                // Set OpenTelemetry trace attribute
                val span = Span.current()
                span.setAttribute(TelemetryAttributes.PLAYER_UUID, playerUniqueId.toString())

                val scopeClaim = payload.getClaim("scope").asString() ?: ""
                // Doubled spaces leave empty pieces that the filter drops, so "openid  roles"
                // yields ["openid", "roles"].
                val scopes = scopeClaim.split(" ").filter { it.isNotBlank() }

                val emailFormat = config.server.emailFormat
                // Email stays null when no emailFormat is configured.
                val email = emailFormat?.let {
                    UserInfoResponse.generateEmail(it, playerUniqueId.toString(), username)
                }

                // Groups are fetched only when the token carries the roles scope and LuckPerms is
                // available; otherwise roles is null.
                val roles = if (scopes.contains("roles") && LuckPermsIntegration.available) {
                    LuckPermsIntegration.getPlayerGroups(playerUniqueId)
                } else {
                    null
                }

                val userInfo = UserInfoResponse.fromScopes(
                    sub = playerUniqueId.toString(),
                    username = username,
                    scopes = scopes,
                    email = email,
                    roles = roles
                )

                call.respond(userInfo)
            }
        }
    }
}
