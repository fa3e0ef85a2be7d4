/*
 * Serves GET /plugins as JSON built from whatever the injected PluginInfoService returns.
 */
package party.morino.mineauth.core.web.router.common.server

import io.ktor.server.response.respond
import io.ktor.server.routing.*
import org.koin.core.component.*

object PluginsRouter : KoinComponent {
    // Resolved from Koin on first use.
    private val pluginInfoService: PluginInfoService by inject()

    fun Route.pluginsRoutes() = get("/plugins") { call.respond(pluginInfoService.getInstalledPlugins()) }
}
