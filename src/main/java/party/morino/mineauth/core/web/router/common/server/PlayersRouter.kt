/*
 * Serves GET /players with the server's online players as ProfileData.
 */
package party.morino.mineauth.core.web.router.common.server

import org.bukkit.Bukkit
import party.morino.mineauth.api.model.common.ProfileData
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

object PlayersRouter {
    fun Route.playersRouter() {
        get("/players") {
            // Each player contributes a name and UUID; with nobody online, the response is an
            // empty list.
            val players = Bukkit.getOnlinePlayers().map { ProfileData(it.name, it.uniqueId) }
            call.respond(players)
        }
    }
}
