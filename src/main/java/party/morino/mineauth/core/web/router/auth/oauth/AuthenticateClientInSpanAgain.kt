/*
 * Authenticates the client credentials through OAuthValidation.authenticateClient and hands back
 * its Either, either the failure or the ClientData, unaltered.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import arrow.core.Either

import io.opentelemetry.api.trace.Span

import party.morino.mineauth.core.web.components.auth.ClientData

private suspend fun authenticateClientInSpanAgain(
    span: Span,
    credentials: ClientCredentials,
): Either<ClientAuthFailure, ClientData> {
    val result = OAuthValidation.authenticateClient(credentials)
    return result
}
