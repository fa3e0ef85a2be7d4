/*
 * Two serializable records: a name paired with a UUID stored as text, where the second constructor
 * takes a UUID and keeps its string form, and a name paired with a version.
 */
package party.morino.mineauth.api.model.common

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class ProfileData(val name: String, val uniqueId: String) {
    constructor(name: String, uniqueId: UUID) : this(name, "$uniqueId")
}

@Serializable
data class PluginInfoData(val name: String, val version: String)
