// Stand-in for Bukkit's JavaPlugin: name and version come from plugin.yml.
package org.bukkit.plugin.java

import org.bukkit.command.*
import org.bukkit.plugin.*
import java.io.File

/**
 * Directly constructible here; Bukkit's JavaPlugin throws outside its plugin class loader.
 */
abstract class JavaPlugin : Plugin {
    override val name = yml["name"]!!
    override val description = PluginDescriptionFile(yml["version"]!!)
    val dataFolder = File("plugins", name)

    open fun onEnable() {}
    open fun onDisable() {}
    open fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>) = false
}

val yml = JavaPlugin::class.java.getResource("/plugin.yml")!!.readText().lines()
    .associate { it.substringBefore(':').trim() to it.substringAfter(':').trim() }
