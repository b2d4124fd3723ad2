// Stand-in for the verification server (the real one can't be had here): a small HTTP server on
// this machine's loopback address that keeps each verification it creates and answers from what it
// was sent. The README states its rules.
package standin

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer : AutoCloseable {
  private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
  private val verifications = ConcurrentHashMap<String, MutableMap<String, Any?>>()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** Every event batch received, in order. */
  val eventBatches = CopyOnWriteArrayList<Map<String, Any?>>()

  val url: String = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/"

  init {
    server.createContext("/v2/") { exchange -> exchange.use { handle(it) } }
    server.start()
  }

  override fun close() = server.stop(0)

  private fun handle(exchange: HttpExchange) {
    val body = json.fromJson(exchange.requestBody.readBytes().decodeToString()) ?: emptyMap()
    val path = exchange.requestURI.path.removePrefix("/v2/").split("/")
    val (status, answer) = when {
      path == listOf("events") -> logEvents(body)
      path.size == 1 && path[0] == "verifications" -> create(body)
      path.size == 2 && exchange.requestMethod == "PUT" -> update(path[1], body)
      path.size == 3 && path[2] == "authenticate" -> authenticate(path[1], body)
      else -> 404 to errors("NOT_FOUND", exchange.requestURI.path)
    }
    val bytes = json.toJson(answer).toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun logEvents(batch: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
    eventBatches += batch
    println("Stand-in server received events: ${json.toJson(batch)}")
    return 200 to emptyMap()
  }

  private fun create(request: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
    val source = request["payment_source"] as? String
    if ((request["client_id"] as? String).isNullOrEmpty()) return 400 to errors("MISSING_REQUIRED_PARAMETER", "client_id")
    if (source.isNullOrEmpty()) return 400 to errors("MISSING_REQUIRED_PARAMETER", "payment_source")
    val token = "verf:${UUID.randomUUID()}"
    val challenge = when {
      "nudata" in source -> mutableMapOf(
          "type" to "NUDATA_THREEDS", "status" to "PENDING",
          "nudata_verification" to mapOf("status" to "PENDING", "notification_url" to "${url}v2/verifications/$token/nudata"))
      "3ds" in source -> mutableMapOf(
          "type" to "SQUARE_THREEDS", "status" to "PENDING",
          "square_three_ds_verification" to mapOf(
              "status" to "PENDING", "directory_server_id" to "A000000004", "message_version" to "2.2.0"))
      else -> null
    }
    val details = request["verification_details"] as Map<*, *>
    val verification = mutableMapOf<String, Any?>(
        "status" to if (challenge == null) "COMPLETED" else "PENDING", "token" to token,
        "challenges" to listOfNotNull(challenge), "intent" to details["intent"])
    verifications[token] = verification
    return 200 to verification
  }

  @Suppress("UNCHECKED_CAST")
  private fun update(token: String, request: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
    val verification = verifications[token] ?: return 404 to errors("NOT_FOUND", "verification_token")
    val challenges = verification["challenges"] as List<MutableMap<String, Any?>>
    for (update in request["challenge_update_data"] as List<Map<String, Any?>>) {
      val key = if (update["challenge_type"] == "NUDATA_THREEDS") "nudata_verification" else "square_three_ds_verification"
      val outcome = update[key] as? Map<*, *> ?: continue
      challenges.firstOrNull { it["type"] == update["challenge_type"] }?.let {
        it[key] = outcome
        it["status"] = if (outcome["status"] == "COMPLETED") "COMPLETED" else "CANCELED"
      }
      if (outcome["status"] != "COMPLETED") {
        verification["status"] = "CANCELED"
        verification["token"] = ""
      }
    }
    if (verification["status"] == "PENDING" && challenges.all { it["status"] == "COMPLETED" }) {
      verification["status"] = "COMPLETED"
    }
    return 200 to verification
  }

  /**
   * A Store verification passes without a challenge (Y); a Charge asks for one (C).
   */
  private fun authenticate(token: String, request: Map<String, Any?>): Pair<Int, Map<String, Any?>> {
    val verification = verifications[token] ?: return 404 to errors("NOT_FOUND", "source_id")
    val device = request["device_data"] as? Map<*, *>
    if ((device?.get("sdk_trans_id") as? String).isNullOrEmpty()) return 400 to errors("MISSING_REQUIRED_PARAMETER", "device_data")
    val frictionless = verification["intent"] == "STORE"
    return 200 to mapOf(
        "three_ds_trans_status" to if (frictionless) "Y" else "C",
        "three_ds_server_trans_id" to UUID.randomUUID().toString(),
        "acs_trans_id" to if (frictionless) null else UUID.randomUUID().toString())
  }

  private fun errors(code: String, field: String) = mapOf(
      "errors" to listOf(mapOf("code" to code, "category" to "INVALID_REQUEST_ERROR", "field" to field)))
}
