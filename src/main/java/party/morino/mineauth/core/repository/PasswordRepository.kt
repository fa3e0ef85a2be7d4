/*
 * Keeps passwords in passwords.properties in the plugin data folder, keyed by UUID text, each
 * value being the name, a space and a bcrypt hash. Every call rereads the whole file. register
 * rewrites it, and verify scans it for a name and password match.
 */
package party.morino.mineauth.core.repository

import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import org.koin.core.component.*
import org.mindrot.jbcrypt.BCrypt
import java.util.*

object PasswordRepository : KoinComponent {
    private val plugin: JavaPlugin by inject()
    private val file get() = plugin.dataFolder.resolve("passwords.properties")

    private fun load() = Properties().apply { if (file.exists()) file.reader().use { load(it) } }

    // A second registration for the same UUID replaces the earlier name and hash.
    fun register(player: Player, password: String) = load().run {
        put("${player.uniqueId}", "${player.name} ${BCrypt.hashpw(password, BCrypt.gensalt())}")
        file.writer().use { store(it, null) }
    }

    // Returns the UUID of the first entry whose stored name equals username and whose hash matches
    // the password, or null when none does.
    fun verify(username: String, password: String) = load().firstNotNullOfOrNull { (id, value) ->
        val (name, hash) = "$value".split(" ")
        UUID.fromString("$id").takeIf { name == username && BCrypt.checkpw(password, hash) }
    }
}
