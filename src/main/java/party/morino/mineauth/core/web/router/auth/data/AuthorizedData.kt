/*
 * The grant behind an authorization code or inside a refresh token: client, redirect, scope, nonce
 * and player UUID.
 */
package party.morino.mineauth.core.web.router.auth.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizedData(val clientId: String, val redirectUri: String, val scope: String, val nonce: String?, val playerUniqueId: String)
