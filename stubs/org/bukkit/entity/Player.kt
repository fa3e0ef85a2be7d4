// Stand-in for Bukkit's Player: one who joined at the host's console.
package org.bukkit.entity

import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender
import java.util.UUID

class Player(override val name: String) : OfflinePlayer(name, UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())), CommandSender {
    override fun sendMessage(message: String) = println("$name: $message")
}
