/*
 * Pairs an OAuth error code with a message explaining a failed token rotation.
 */
package party.morino.mineauth.core.web.router.auth.oauth

internal data class TokenRotationFailure(
    val error: OAuthErrorCode,
    val message: String,
)
