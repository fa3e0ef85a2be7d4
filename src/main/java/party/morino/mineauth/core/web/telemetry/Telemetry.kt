/*
 * Defines a span attribute key for player UUIDs and a helper that runs a block inside a new span
 * from the global OpenTelemetry tracer.
 */
package party.morino.mineauth.core.web.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.Span

object TelemetryAttributes {
    const val PLAYER_UUID = "player.uuid"
}

inline fun <T> withSpan(name: String, attributes: Attributes = Attributes.empty(), block: Span.() -> T): T {
    val span = GlobalOpenTelemetry.getTracer("mineauth").spanBuilder(name).setAllAttributes(attributes).startSpan()
    // The span ends even if the block throws. It is the block's receiver but is not made current,
    // so Span.current() inside the block returns a different span.
    return try { span.block() } finally { span.end() }
}
