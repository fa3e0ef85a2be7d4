/*
 * Runs TokenRouter's token request handling inside an "oauth.token" span, so the whole request is
 * traced.
 */
package party.morino.mineauth.core.web.router.auth.oauth

import party.morino.mineauth.core.web.telemetry.withSpan
import io.ktor.server.routing.RoutingContext

/**
 * OAuth トークンエンドポイントの処理を `oauth.token` スパンで囲って実行する。
 */
suspend fun RoutingContext.tokenRouterHandler() {
    val router = this
    withSpan("oauth.token") {
        TokenRouter.handleTokenRequest(router)
    }
}
