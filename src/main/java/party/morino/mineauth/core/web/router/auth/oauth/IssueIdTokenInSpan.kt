/*
 * Returns the ID token string made by passing the authorized data, client id and token straight to
 * TokenRouter.issueIdToken.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import io.opentelemetry.api.trace.Span

import party.morino.mineauth.core.web.router.auth.data.AuthorizedData

internal suspend fun issueIdTokenInSpan(
    span: Span,
    data: AuthorizedData,
    clientId: String,
    token: String,
): String {
    return TokenRouter.issueIdToken(data, clientId, token)
}
