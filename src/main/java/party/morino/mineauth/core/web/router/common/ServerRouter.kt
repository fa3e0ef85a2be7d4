/*
 * Adds the player and plugin endpoints directly to the route it extends; CommonRouter mounts it
 * under /server.
 */
package party.morino.mineauth.core.web.router.common

import party.morino.mineauth.core.web.router.common.server.PlayersRouter
import party.morino.mineauth.core.web.router.common.server.PluginsRouter
import io.ktor.server.routing.Route

object ServerRouter {
    fun Route.serverRouter() {
        with(PlayersRouter) { playersRouter() }
        with(PluginsRouter) { pluginsRoutes() }
    }
}
