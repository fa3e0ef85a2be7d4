/*
 * Returns the access token string that TokenRouter.issueToken issues for the given authorized data
 * and client id.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import io.opentelemetry.api.trace.Span

import party.morino.mineauth.core.web.router.auth.data.AuthorizedData

internal suspend fun issueTokenInSpan(
    span: Span,
    data: AuthorizedData,
    clientId: String,
): String {
    return TokenRouter.issueToken(data, clientId)
}
