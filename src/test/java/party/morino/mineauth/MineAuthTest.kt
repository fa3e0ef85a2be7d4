/*
 * End-to-end tests that start the plugin with Bukkit.load and Bukkit.run and call its HTTP server
 * through java.net.http. Setup wipes plugins/, starts once to write the default config and
 * register Steve's password, disables, patches the config, and starts again with Alex joined. The
 * helpers chain: authorize posts credentials, code pulls the code from the redirect, exchange
 * redeems it, and token posts any grant with the client's credentials.
 */
package party.morino.mineauth

import com.auth0.jwt.JWT
import kotlinx.serialization.json.*
import org.bukkit.Bukkit
import java.io.File
import java.net.URI
import java.net.http.*
import kotlin.test.*

class MineAuthTest {
    companion object {
        /**
         * Requests the scopes "openid profile email", state xyz and nonce n1, which later tests
         * assert.
         */
        const val AUTH = "/oauth2/authorize?response_type=code&client_id=app&redirect_uri=http://app&scope=openid%20profile%20email&state=xyz&nonce=n1"
        val steve get() = Bukkit.players["Steve"]!!.uniqueId

        init {
            File("plugins").deleteRecursively()
            // The line is parsed as player Steve, command mineauth, args register hunter2.
            // onDisable stops the server and Koin so the second load can start them again.
            Bukkit.load().also { Bukkit.run(it, "Steve mineauth register hunter2") }.onDisable()
            val config = File("plugins/MineAuth/config.json")
            // "8080" appears in both port and baseUrl, so both move to 18089. The only "null" is
            // emailFormat, and "[]" is the client list.
            config.writeText(config.readText().replace("8080", "18089").replace("null", "\"<username>@mc.example\"")
                .replace("[]", """[{"clientId":"app","clientSecret":"secret","redirectUri":"http://app"}]"""))
            Bukkit.run(Bukkit.load(), "Alex")
        }

        /**
         * The request is a POST when a form is given and a GET otherwise, and a bearer header is
         * added only with a token.
         */
        fun send(path: String, form: String? = null, token: String? = null): HttpResponse<String> = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI("http://localhost:18089$path")).header("Content-Type", "application/x-www-form-urlencoded")
                .method(if (form == null) "GET" else "POST", HttpRequest.BodyPublishers.ofString(form ?: ""))
                .apply { if (token != null) header("Authorization", "Bearer $token") }.build(),
            HttpResponse.BodyHandlers.ofString())

        /**
         * Top-level values become strings with their quotes trimmed, so "invalid_grant" compares
         * bare.
         */
        fun json(response: HttpResponse<String>) = Json.parseToJsonElement(response.body()).jsonObject.mapValues { "${it.value}".trim('"') }
        fun authorize(password: String = "hunter2", query: String = AUTH) = send(query, "username=Steve&password=$password")
        /**
         * The code is the text between "code=" and the "&" that begins state.
         */
        fun code() = authorize().headers().firstValue("Location").get().substringAfter("code=").substringBefore("&")
        fun token(form: String) = json(send("/oauth2/token", "client_id=app&client_secret=secret&$form"))
        fun exchange(code: String) = token("grant_type=authorization_code&redirect_uri=http://app&code=$code")
    }

    @Test
    fun players() = assertContains(send("/api/v1/commons/server/players").body(), """"Steve","uniqueId":"$steve"},{"name":"Alex"""")

    @Test
    fun plugins() = assertEquals("""[{"name":"MineAuth","version":"1.0.0"}]""", send("/api/v1/commons/server/plugins").body())

    @Test
    fun loginPage() = assertContains(send("/login?client_id=x").body(), "type=\"password\"")

    @Test
    fun start() = assertContains(File("plugins/MineAuth/config.json").readText(), "\"jwtSecret\": \"")

    @Test
    fun discovery() = assertContains(send("/.well-known/openid-configuration").body(), """"issuer":"http://localhost:18089"""")

    @Test
    fun authorization() {
        assertContains(authorize().headers().firstValue("Location").get(), Regex("^http://app\\?code=.+&state=xyz$"))
        assertEquals(401, authorize("wrong").statusCode())
        assertEquals(400, authorize(query = AUTH.replace("//app", "//evil")).statusCode())
    }

    @Test
    fun codeExchange() {
        val code = code()
        assertEquals("n1", JWT.decode(exchange(code)["id_token"]).getClaim("nonce").asString())
        // The first exchange consumed the code.
        assertEquals("invalid_grant", exchange(code)["error"])
    }

    @Test
    fun refreshRotation() {
        val form = "grant_type=refresh_token&refresh_token=${exchange(code())["refresh_token"]}"
        assertEquals("openid profile email", token(form)["scope"])
        // The original refresh token is rejected after rotation.
        assertEquals("invalid_grant", token(form)["error"])
    }

    @Test
    fun userinfo() {
        val claims = mapOf("sub" to "$steve", "preferred_username" to "Steve", "email" to "Steve@mc.example")
        // Map equality means the response must have no other top-level keys, such as roles.
        assertEquals(claims, json(send("/oauth2/userinfo", token = exchange(code())["access_token"])))
        assertEquals(401, send("/oauth2/userinfo").statusCode())
    }

    @Test
    fun clientAndGrantErrors() {
        val response = send("/oauth2/token", "grant_type=password&client_id=app&client_secret=wrong")
        // The client check happens first, so the wrong secret wins over the unsupported grant.
        assertEquals(401 to "invalid_client", response.statusCode() to json(response)["error"])
        assertEquals("unsupported_grant_type", token("grant_type=password")["error"])
    }
}
