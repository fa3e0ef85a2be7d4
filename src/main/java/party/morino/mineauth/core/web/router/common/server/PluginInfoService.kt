/*
 * Reports installed plugins as PluginInfoData; BukkitPluginInfoService fills each entry with the
 * plugin's name and descriptor version from Bukkit's plugin manager.
 */
package party.morino.mineauth.core.web.router.common.server

import org.bukkit.Bukkit
import party.morino.mineauth.api.model.common.PluginInfoData

interface PluginInfoService {
    fun getInstalledPlugins(): List<PluginInfoData>
}

class BukkitPluginInfoService : PluginInfoService {
    override fun getInstalledPlugins() = Bukkit.getPluginManager().plugins.map { PluginInfoData(it.name, it.description.version) }
}
