// Stand-in for Bukkit's command types.
package org.bukkit.command

class Command(val name: String)

interface CommandSender {
    fun sendMessage(message: String)
}
