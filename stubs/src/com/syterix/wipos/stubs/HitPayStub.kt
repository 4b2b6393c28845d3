package com.syterix.wipos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * HitPayStub: a small stand-in for the HitPay payment gateway, written by us from the calls
 * hitpay/HitPayService makes, so that QR payments can be tried without the real gateway. It
 * listens on 127.0.0.1 only and keeps its payment requests in memory.
 *
 * - POST /v1/payment-requests (header X-BUSINESS-API-KEY): creates a payment request with a QR
 *   string and status "pending".
 * - GET /v1/payment-requests/<id>: the request and its status.
 *
 * It takes no payments: every request stays "pending" (no call here changes a status). A test
 * that needs a paid request sets [PaymentRequest.status] itself.
 * Start: HitPayStub.main below (port argument, default 54322); point the app at it with the system
 * property wipos.hitpay.url=http://127.0.0.1:<port>.
 */
class HitPayStub(port: Int = 0) {

    class PaymentRequest(val id: String, val amount: String, val reference: String, val qrCode: String) {
        @Volatile var status: String = "pending"
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Payment requests by id. */
    val requests = ConcurrentHashMap<String, PaymentRequest>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): HitPayStub {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "hitpay-stub").apply { isDaemon = true } }
        server.createContext("/v1/payment-requests") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { send(ex, 400, message(e.toString())) }
            } finally {
                ex.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("X-BUSINESS-API-KEY").isNullOrBlank())
            return send(ex, 401, message("Unauthenticated."))
        val id = ex.requestURI.path.removePrefix("/v1/payment-requests").trim('/')
        when {
            ex.requestMethod == "POST" && id.isEmpty() -> {
                val body = Json.parseToJsonElement(String(ex.requestBody.readBytes()).ifBlank { "{}" }).jsonObject
                val amount = body["amount"]?.jsonPrimitive?.content.orEmpty()
                if (amount.toDoubleOrNull()?.takeIf { it > 0 } == null)
                    return send(ex, 422, message("The amount must be greater than 0."))
                val newId = UUID.randomUUID().toString()
                // An EMV-style payload that only this stand-in reads; enough to draw a QR from.
                val qr = "00020101021226STANDIN${newId.take(8)}5303458540${amount.length}${amount}6304"
                val r = PaymentRequest(newId, amount, body["reference_number"]?.jsonPrimitive?.content.orEmpty(), qr)
                requests[newId] = r
                send(ex, 201, json(r))
            }
            ex.requestMethod == "GET" && id.isNotEmpty() -> {
                val r = requests[id] ?: return send(ex, 404, message("Payment request not found."))
                send(ex, 200, json(r))
            }
            else -> send(ex, 405, message("method ${ex.requestMethod}"))
        }
    }

    private fun json(r: PaymentRequest) = buildJsonObject {
        put("id", r.id)
        put("amount", r.amount)
        put("currency", "MYR")
        put("status", r.status)
        put("reference_number", r.reference)
        put("qr_code_data", buildJsonObject { put("qr_code", r.qrCode) })
    }

    private fun message(text: String) = JsonObject(mapOf("message" to JsonPrimitive(text)))

    private fun send(ex: HttpExchange, code: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = HitPayStub(args.firstOrNull()?.toInt() ?: 54322).start()
            println("HitPayStub (stand-in payment gateway) on ${stub.url}; run the app with -Dwipos.hitpay.url=${stub.url}")
            Thread.currentThread().join()
        }
    }
}
