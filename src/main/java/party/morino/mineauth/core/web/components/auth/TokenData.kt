/*
 * Serializable OAuth shapes: a configured client with its secret and its single allowed redirect
 * URI, a token response using OAuth's snake_case names, and a userinfo body whose helpers fill an
 * email template and drop claims the scopes don't grant.
 */
package party.morino.mineauth.core.web.components.auth

import kotlinx.serialization.*

@Serializable
data class ClientData(val clientId: String, val clientSecret: String, val redirectUri: String)

@Serializable
data class TokenData(
    @SerialName("access_token") val token: String,
    @SerialName("token_type") val tokenType: String,
    @SerialName("expires_in") val expiresIn: Int,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("id_token") val idToken: String?,
    val scope: String,
)

@Serializable
data class UserInfoResponse(val sub: String, @SerialName("preferred_username") val username: String?, val email: String?, val roles: List<String>?) {
    companion object {
        fun generateEmail(format: String, uuid: String, username: String) = format.replace("<uuid>", uuid).replace("<username>", username)

        /**
         * username is kept only if the list contains the exact element "profile", and email only
         * for "email". roles is always passed through unchanged.
         */
        fun fromScopes(sub: String, username: String, scopes: List<String>, email: String?, roles: List<String>?) =
            UserInfoResponse(sub, username.takeIf { "profile" in scopes }, email.takeIf { "email" in scopes }, roles)
    }
}
