/*
 * Implements the OAuth 2 authorization-code flow with HMAC-256 JWTs. POST /oauth2/authorize
 * validates the client and redirect URI, checks the posted username and password, stores an
 * AuthorizedData under a random single-use code in codes, and redirects back with that code.
 * handleTokenRequest authenticates the client, then either redeems a code for access, refresh and
 * optional ID tokens, or exchanges a refresh token. All tokens carry the base URL as issuer, the
 * client as audience and a token_type claim that keeps one kind from being accepted as another.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import arrow.core.*
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.http.*
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.opentelemetry.api.common.*
import io.opentelemetry.api.trace.Span
import kotlinx.serialization.json.Json
import org.koin.core.component.*
import party.morino.mineauth.core.file.data.MineAuthConfig
import party.morino.mineauth.core.repository.*
import party.morino.mineauth.core.web.components.auth.*
import party.morino.mineauth.core.web.router.auth.data.AuthorizedData
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object OAuthRouter {
    /**
     * Written by /authorize and consumed by the token handler. Codes live only in memory and
     * nothing here expires them.
     */
    val codes = ConcurrentHashMap<String, AuthorizedData>()

    fun Route.oauthRouter() = route("/oauth2") {
        post("/authorize") {
            // Client checks use the query string, while the credentials come from the form body.
            val query = call.request.queryParameters
            val client = OAuthValidation.client(query["client_id"])
            if (query["response_type"] != "code" || client == null || client.redirectUri != query["redirect_uri"]) {
                return@post call.respondOAuthError(OAuthErrorCode.INVALID_REQUEST, "Invalid authorization request")
            }
            val form = call.receiveParameters()
            // A missing form field becomes an empty string, so verify simply finds no match.
            val player = PasswordRepository.verify(form["username"] ?: "", form["password"] ?: "")
                ?: return@post call.respond(HttpStatusCode.Unauthorized, "Wrong username or password")
            val code = UUID.randomUUID().toString()
            // Scope defaults to an empty string. The player UUID is stored as text.
            codes[code] = AuthorizedData(client.clientId, client.redirectUri, query["scope"] ?: "", query["nonce"], "$player")
            val url = URLBuilder(client.redirectUri).apply { parameters.append("code", code) }
            // State is echoed back only when the request sent one.
            query["state"]?.let { url.parameters.append("state", it) }
            call.respondRedirect(url.buildString())
        }
        post("/token") { tokenRouterHandler() }
        with(ProfileRouter) { profileRouter() }
    }
}

/**
 * Each code carries its HTTP status. The JSON error is the lowercased name, so INVALID_GRANT
 * becomes "invalid_grant".
 */
enum class OAuthErrorCode(val status: Int) {
    INVALID_REQUEST(400), INVALID_CLIENT(401), INVALID_GRANT(400), UNSUPPORTED_GRANT_TYPE(400), SERVER_ERROR(500)
}

/**
 * Example body: {"error":"invalid_client","error_description":"Unknown client or wrong secret"}.
 */
suspend fun ApplicationCall.respondOAuthError(code: OAuthErrorCode, description: String) =
    respond(HttpStatusCode.fromValue(code.status), mapOf("error" to code.name.lowercase(), "error_description" to description))

/**
 * Both values are nullable because they come straight from the form.
 */
data class ClientCredentials(val clientId: String?, val clientSecret: String?)

data class ClientAuthFailure(val message: String)

object OAuthValidation {
    // Linear search over the configured clients; the first match wins, and a null id matches none.
    fun client(clientId: String?) = TokenRouter.config.clients.find { it.clientId == clientId }

    // Right only when the client exists and its secret matches exactly. An unknown client and a
    // wrong secret give the same failure.
    fun authenticateClient(credentials: ClientCredentials): Either<ClientAuthFailure, ClientData> =
        client(credentials.clientId)?.takeIf { it.clientSecret == credentials.clientSecret }?.right()
            ?: ClientAuthFailure("Unknown client or wrong secret").left()
}

object TokenRouter : KoinComponent {
    /**
     * Injected lazily, so Koin must already be running when a token is first handled.
     */
    internal val config: MineAuthConfig by inject()
    /**
     * Rebuilt from the secret on every use; tokens signed under another secret fail verification.
     */
    private val algorithm get() = Algorithm.HMAC256(config.server.jwtSecret)

    data class VerifiedRefreshToken(val tokenId: String, val expiresAt: Instant, val authorizedData: AuthorizedData)

    /**
     * Checks the signature, the issuer and an exact token_type. The library's verifier also
     * rejects tokens past their exp.
     */
    fun verifier(type: String) = JWT.require(algorithm).withIssuer(config.server.baseUrl).withClaim("token_type", type).build()

    /**
     * Shared base: issuer, audience set to the client id, token_type, and expiry at now plus
     * seconds.
     */
    private fun jwt(clientId: String, type: String, seconds: Long) = JWT.create().withIssuer(config.server.baseUrl)
        .withAudience(clientId).withClaim("token_type", type).withExpiresAt(Instant.now().plusSeconds(seconds))

    /**
     * Access tokens last 300 s and carry the player UUID and scope for the resource endpoints.
     */
    fun issueToken(data: AuthorizedData, clientId: String) = jwt(clientId, "access", 300)
        .withClaim("playerUniqueId", data.playerUniqueId).withClaim("scope", data.scope).sign(algorithm)

    /**
     * 30 × 86400 = 2,592,000 s, or 30 days. The random jti lets the token be revoked, and the
     * whole grant is embedded as JSON so a refresh keeps the original scope and nonce.
     */
    fun issueRefreshToken(data: AuthorizedData, clientId: String) = jwt(clientId, "refresh", 30 * 86400)
        .withJWTId(UUID.randomUUID().toString()).withClaim("data", Json.encodeToString(data)).sign(algorithm)

    /**
     * The subject is the player UUID, and nonce is added only when the authorize request sent one.
     */
    fun issueIdToken(data: AuthorizedData, clientId: String, token: String) = jwt(clientId, "id", 300)
        .withSubject(data.playerUniqueId).apply { if (data.nonce != null) withClaim("nonce", data.nonce) }.sign(algorithm)

    /**
     * Any failure gives null: a bad signature, the wrong issuer or type, expiry, or an unreadable
     * data claim.
     */
    fun verifyAndDecodeRefreshToken(refreshToken: String) = runCatching {
        val jwt = verifier("refresh").verify(refreshToken)
        VerifiedRefreshToken(jwt.id, jwt.expiresAtAsInstant, Json.decodeFromString(jwt.getClaim("data").asString()))
    }.getOrNull()

    /**
     * The result is true only the first time this token id is revoked.
     */
    fun revokeOldRefreshToken(tokenId: String, expiresAt: Instant, clientId: String) = RevokedTokenRepository.revoke(tokenId, expiresAt)

    fun tokenTypeAttributes(type: String) = Attributes.of(AttributeKey.stringKey("token.type"), type)

    suspend fun handleTokenRequest(context: RoutingContext): Unit = with(context.call) {
        val form = receiveParameters()
        val span = Span.current()
        // Client authentication runs before grant_type is read, so a wrong secret with an
        // unsupported grant still gets 401 invalid_client.
        val clientId = authenticateClientInSpan(span, ClientCredentials(form["client_id"], form["client_secret"]))
            .getOrElse { return respondOAuthError(OAuthErrorCode.INVALID_CLIENT, it.message) }.clientId
        when (form["grant_type"]) {
            "authorization_code" -> {
                // The code is removed before the client and redirect checks, so even a failed
                // attempt consumes it, and a second exchange gets invalid_grant.
                val data = OAuthRouter.codes.remove(form["code"] ?: "")
                    ?.takeIf { it.clientId == clientId && it.redirectUri == form["redirect_uri"] }
                    ?: return respondOAuthError(OAuthErrorCode.INVALID_GRANT, "Invalid authorization code")
                val token = issueTokenInSpan(span, data, clientId)
                // Issued only when "openid" is one of the space-separated scope words, as in
                // "openid profile email".
                val idToken = if ("openid" in data.scope.split(" ")) issueIdTokenInSpan(span, data, clientId, token) else null
                // expires_in is a fixed 300 and must stay equal to the access lifetime in
                // issueToken.
                respond(TokenData(token, "Bearer", 300, issueRefreshTokenInSpan(span, data, clientId), idToken, data.scope))
            }
            "refresh_token" -> {
                // The refresh token must verify and must belong to the authenticated client,
                // otherwise the request fails with invalid_grant.
                val verified = span.verifiedRefreshToken(form["refresh_token"] ?: "")?.takeIf { it.authorizedData.clientId == clientId }
                    ?: return respondOAuthError(OAuthErrorCode.INVALID_GRANT, "Invalid or expired refresh token")
                // A failure's error code and message become the OAuth error response, and a
                // success is sent as JSON.
                rotateRefreshToken(verified, clientId).fold({ respondOAuthError(it.error, it.message) }, { respond(it) })
            }
            else -> respondOAuthError(OAuthErrorCode.UNSUPPORTED_GRANT_TYPE, "Unsupported grant_type")
        }
    }
}
