package party.morino.mineauth.core.web.router.auth.oauth

import io.opentelemetry.api.trace.Span

/** スパン内でリフレッシュトークンを検証・デコードする。 */
internal fun Span.verifiedRefreshToken(
    refreshToken: String,
): TokenRouter.VerifiedRefreshToken? = TokenRouter.verifyAndDecodeRefreshToken(refreshToken)
