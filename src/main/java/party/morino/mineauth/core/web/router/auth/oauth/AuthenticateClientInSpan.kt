/*
 * Passes the client credentials to OAuthValidation.authenticateClient and returns its Either
 * unchanged: a ClientAuthFailure, or the authenticated ClientData.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import arrow.core.Either

import io.opentelemetry.api.trace.Span

import party.morino.mineauth.core.web.components.auth.ClientData

internal suspend fun authenticateClientInSpan(
    span: Span,
    credentials: ClientCredentials,
): Either<ClientAuthFailure, ClientData> {
    val result = OAuthValidation.authenticateClient(credentials)
    return result
}
