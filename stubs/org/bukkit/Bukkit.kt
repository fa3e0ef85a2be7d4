// Stand-in for the Paper server: the Bukkit members called, and a host main reading `<player> [command args…]`.
package org.bukkit

import org.bukkit.command.Command
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.*
import java.util.UUID

open class OfflinePlayer(open val name: String?, val uniqueId: UUID)

object Bukkit {
    val players = linkedMapOf<String, Player>()
    private val pluginManager = PluginManager()

    /**
     * Everyone who typed a line stays listed, since no one leaves; Bukkit lists only connected
     * players.
     */
    @JvmStatic fun getOnlinePlayers() = players.values
    @JvmStatic fun getOfflinePlayer(id: UUID) = players.values.find { it.uniqueId == id } ?: OfflinePlayer(null, id)
    @JvmStatic fun getPluginManager() = pluginManager

    fun load() = (Class.forName(yml["main"]).getConstructor().newInstance() as JavaPlugin).also {
        pluginManager.plugins.run { clear(); add(it) }
        it.onEnable()
    }

    fun run(plugin: JavaPlugin, line: String) {
        val words = line.split(" ").filter { it.isNotEmpty() }
        val player = players.getOrPut(words.firstOrNull() ?: return) { Player(words[0]) }
        val command = words.getOrNull(1) ?: return
        if (!plugin.onCommand(player, Command(command), command, words.drop(2).toTypedArray())) player.sendMessage(yml["usage"]!!)
    }
}

fun main() {
    val plugin = Bukkit.load()
    generateSequence(::readLine).forEach { Bukkit.run(plugin, it) }
    plugin.onDisable()
}
