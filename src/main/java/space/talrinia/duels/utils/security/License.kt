package space.talrinia.duels.utils.security

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Checks a license key against the licensing server at [uri].
 *
 * @param uri Address of the licensing server.
 * @param key License key from `config.yml`.
 * @param product Product the key must belong to.
 * @param hwid Hardware ID of this machine.
 */
class License(private val uri: URI, private val key: String, private val product: String, private val hwid: String) {

    /**
     * Why the last check failed, or `null` when it passed.
     */
    var errorDetails: String? = null
        private set

    /**
     * Sends the key, product and hardware ID to the licensing server.
     *
     * @return `true` only when the server accepts the license.
     */
    fun check(): Boolean {
        errorDetails = null
        return try {
            val body = "{\"key\":\"$key\",\"product\":\"$product\",\"hwid\":\"$hwid\"}"
            val request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build()
            val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())

            if (response.statusCode() == 200 && response.body().replace(" ", "").contains("\"valid\":true")) {
                true
            } else {
                errorDetails = "HTTP ${response.statusCode()}: ${response.body()}"
                false
            }
        } catch (e: Exception) {
            errorDetails = e.toString()
            false
        }
    }
}
