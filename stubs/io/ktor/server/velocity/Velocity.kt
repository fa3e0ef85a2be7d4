// Stand-in for Ktor's Velocity module, rendering with Apache Velocity.
@file:OptIn(InternalAPI::class)

package io.ktor.server.velocity

import io.ktor.http.*
import io.ktor.http.content.*
import io.ktor.server.application.*
import io.ktor.server.application.hooks.*
import io.ktor.utils.io.*
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import java.io.StringWriter

class VelocityContent(val template: String, val model: Map<String, Any>)

val Velocity = createApplicationPlugin("Velocity", ::VelocityEngine) {
    on(BeforeResponseTransform(VelocityContent::class)) { _, content ->
        val html = StringWriter().also { pluginConfig.getTemplate(content.template).merge(VelocityContext(content.model), it) }
        // Always text/html with no charset here; Ktor's VelocityContent accepts a content type.
        TextContent(html.toString(), ContentType.Text.Html)
    }
}
