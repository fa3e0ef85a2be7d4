/*
 * Checks whether a plugin named LuckPerms is loaded and, for a UUID, lists the names of the groups
 * that user inherits, without context filtering.
 */
package party.morino.mineauth.core.integration.luckperms

import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.query.QueryOptions
import org.bukkit.Bukkit
import java.util.UUID

object LuckPermsIntegration {
    val available get() = Bukkit.getPluginManager().getPlugin("LuckPerms") != null

    /**
     * join() blocks the calling thread until the user has loaded.
     */
    fun getPlayerGroups(uniqueId: UUID) = LuckPermsProvider.get().userManager.loadUser(uniqueId).join()
        .getInheritedGroups(QueryOptions.nonContextual()).map { it.name }
}
