// Stand-in for Bukkit's plugin types.
package org.bukkit.plugin

interface Plugin {
    val name: String
    val description: PluginDescriptionFile
}

/**
 * Only a version here; Bukkit's description also holds name, main and commands.
 */
class PluginDescriptionFile(val version: String)

class PluginManager {
    val plugins = mutableListOf<Plugin>()

    fun getPlugin(name: String) = plugins.find { it.name == name }
}
