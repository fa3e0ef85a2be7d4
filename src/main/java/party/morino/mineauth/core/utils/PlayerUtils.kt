/*
 * Parses a UUID string, which throws on malformed input, and fetches Bukkit's offline player for a
 * UUID.
 */
package party.morino.mineauth.core.utils

import org.bukkit.*
import java.util.UUID

object PlayerUtils {
    fun toUUID(value: String): UUID = UUID.fromString(value)

    fun toOfflinePlayer(uniqueId: UUID): OfflinePlayer = Bukkit.getOfflinePlayer(uniqueId)
}
