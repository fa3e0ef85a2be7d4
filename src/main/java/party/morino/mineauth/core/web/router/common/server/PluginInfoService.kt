package party.morino.mineauth.core.web.router.common.server

import party.morino.mineauth.api.model.common.PluginInfoData

interface PluginInfoService {
    /**
     * Supplies the installed plugins as a list of PluginInfoData entries.
     */
    fun getInstalledPlugins(): List<PluginInfoData>
}
