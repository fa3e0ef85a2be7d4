/*
 * Swaps a verified refresh token for a new access and refresh token pair. A revoked token id is
 * refused first. The old token is then revoked inside a traced span, and only if that succeeds are
 * both new tokens issued, each in its own jwt.issue span tagged with its token type.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import arrow.core.Either
import arrow.core.left
import arrow.core.right

import party.morino.mineauth.core.repository.RevokedTokenRepository
import party.morino.mineauth.core.web.components.auth.TokenData
import party.morino.mineauth.core.web.telemetry.withSpan

internal suspend fun rotateRefreshToken(
    verified: TokenRouter.VerifiedRefreshToken,
    clientId: String,
): Either<TokenRotationFailure, TokenData> {
    // A token id that is already revoked gets the same invalid_grant answer as an expired token.
    val isRevoked = RevokedTokenRepository.isRevoked(verified.tokenId)
    if (isRevoked) {
        return TokenRotationFailure(
            error = OAuthErrorCode.INVALID_GRANT,
            message = "Invalid or expired refresh token",
        ).left()
    }

    val rotated =
        withSpan("oauth.refresh_token.rotate") {
            TokenRouter.revokeOldRefreshToken(verified.tokenId, verified.expiresAt, clientId)
        }
    // If revoking the old token fails, this returns a server error and issues no new tokens.
    if (!rotated) {
        return TokenRotationFailure(
            error = OAuthErrorCode.SERVER_ERROR,
            message = "Failed to rotate refresh token",
        ).left()
    }

    val accessToken =
        withSpan(
            "jwt.issue",
            attributes = TokenRouter.tokenTypeAttributes("access"),
        ) {
            TokenRouter.issueToken(verified.authorizedData, clientId)
        }
    val newRefreshToken =
        withSpan(
            "jwt.issue",
            attributes = TokenRouter.tokenTypeAttributes("refresh"),
        ) {
            TokenRouter.issueRefreshToken(verified.authorizedData, clientId)
        }

    // expiresIn is always 300, no ID token is returned, and the scope comes from the original
    // authorization.
    return TokenData(
        token = accessToken,
        tokenType = "Bearer",
        expiresIn = 300,
        refreshToken = newRefreshToken,
        idToken = null,
        scope = verified.authorizedData.scope,
    ).right()
}
