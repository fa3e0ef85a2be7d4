package party.morino.mineauth.core.web.components.plugin

import kotlinx.serialization.Serializable

/**
 * 登録済みプラグイン情報
 *
 * Registered plugin info with its endpoints.
 */
@Serializable
data class RegisteredPluginData(
    /** Namespace */
    val namespace: String,
    /** Plugin name */
    val plugin: String,
    /** Base path for this plugin's endpoints */
    val basePath: String,
    /** List of registered endpoints */
    val endpoints: List<RegisteredEndpointData>
)

@Serializable
data class RegisteredEndpointData(val method: String, val path: String)
