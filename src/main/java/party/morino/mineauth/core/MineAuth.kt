/*
 * Bukkit plugin entry that loads or creates config.json, registers the config, the plugin and a
 * plugin-info service in Koin, then serves the web routes on an embedded Netty server. Koin must
 * start before the server, because handlers and the JWT verifier read injected values while
 * requests run. onDisable tears both down, and the command handler stores the password that web
 * logins check.
 */
package party.morino.mineauth.core

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.jwt.*
import io.ktor.server.engine.*
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.*
import io.ktor.server.velocity.Velocity
import kotlinx.serialization.json.Json
import org.bukkit.command.*
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import org.koin.core.context.*
import org.koin.dsl.module
import party.morino.mineauth.core.file.data.MineAuthConfig
import party.morino.mineauth.core.repository.PasswordRepository
import party.morino.mineauth.core.web.router.auth.AuthRouter.authRouter
import party.morino.mineauth.core.web.router.auth.oauth.TokenRouter
import party.morino.mineauth.core.web.router.common.CommonRouter.commonRouter
import party.morino.mineauth.core.web.router.common.server.*

class MineAuth : JavaPlugin() {
    private lateinit var server: EmbeddedServer<*, *>

    override fun onEnable() {
        val file = dataFolder.resolve("config.json")
        // encodeDefaults writes every field, including the generated jwtSecret, so the file lists
        // all settings for editing.
        val json = Json { encodeDefaults = true; prettyPrint = true }
        dataFolder.mkdirs()
        // Defaults are written only when the file is missing, and the file is then read back, so
        // the random secret from the first start is kept across restarts.
        if (!file.exists()) file.writeText(json.encodeToString(MineAuthConfig()))
        // Keys missing from the file take their defaults, and unknown keys make decoding throw.
        val config = json.decodeFromString<MineAuthConfig>(file.readText())
        startKoin {
            modules(module {
                single { config }
                single<JavaPlugin> { this@MineAuth }
                single<PluginInfoService> { BukkitPluginInfoService() }
            })
        }
        server = embeddedServer(Netty, config.server.port) {
            // explicitNulls = false leaves null properties out of responses, so a missing email or
            // id_token is omitted instead of being sent as null.
            install(ContentNegotiation) { json(Json { explicitNulls = false }) }
            install(Velocity) {
                setProperty("resource.loaders", "class")
                setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader")
            }
            install(Authentication) {
                jwt("user-oauth-token") {
                    // The verifier is built for each authentication, so a token passes only with a
                    // valid signature, the configured issuer and token_type "access".
                    verifier { TokenRouter.verifier("access") }
                    validate { JWTPrincipal(it.payload) }
                }
            }
            routing {
                authRouter()
                route("/api/v1/commons") { commonRouter() }
            }
        }.start()
    }

    override fun onDisable() {
        // The server stops before Koin, so handlers that are still running keep their injected
        // dependencies.
        server.stop()
        stopKoin()
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // Only a player who types exactly `register <password>` is handled; returning false makes
        // the server show the command's usage.
        if (sender !is Player || args.size != 2 || args[0] != "register") return false
        PasswordRepository.register(sender, args[1])
        return true
    }
}
