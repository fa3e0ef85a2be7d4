/*
 * Returns the refresh token string that TokenRouter.issueRefreshToken issues for the given
 * authorized data and client id.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import io.opentelemetry.api.trace.Span

import party.morino.mineauth.core.web.router.auth.data.AuthorizedData

internal suspend fun issueRefreshTokenInSpan(
    span: Span,
    data: AuthorizedData,
    clientId: String,
): String {
    return TokenRouter.issueRefreshToken(data, clientId)
}
