/*
 * Settings decoded from config.json: port, base URL (used as the JWT issuer), an optional email
 * format, the HMAC secret and the OAuth clients. Every field has a default.
 */
package party.morino.mineauth.core.file.data

import kotlinx.serialization.Serializable
import party.morino.mineauth.core.web.components.auth.ClientData
import java.util.UUID

@Serializable
data class MineAuthConfig(val server: ServerConfig = ServerConfig(), val clients: List<ClientData> = emptyList())

/**
 * The jwtSecret default is a new random UUID on each construction, so the secret stays stable only
 * because it is read from the file.
 */
@Serializable
data class ServerConfig(
    val port: Int = 8080,
    val baseUrl: String = "http://localhost:8080",
    val emailFormat: String? = null,
    val jwtSecret: String = UUID.randomUUID().toString(),
)
