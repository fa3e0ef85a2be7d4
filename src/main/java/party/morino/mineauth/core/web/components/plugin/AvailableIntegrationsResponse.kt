package party.morino.mineauth.core.web.components.plugin

import kotlinx.serialization.Serializable

/**
 * 利用可能なインテグレーション一覧
 *
 * Lists all registered integrations and endpoints.
 */
@Serializable
data class AvailableIntegrationsResponse(
    /** List of available integrations */
    val integrations: List<String>,
    /** List of all registered plugins with their endpoints */
    val plugins: List<RegisteredPluginData>
)
