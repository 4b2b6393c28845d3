package com.syterix.wipos.lan

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONObject
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Shared constants + pairing-payload format. The QR code on the Main device
 * carries everything a Cashier needs to join without typing it all:
 *
 *   v  = pairing protocol version
 *   b  = businessId
 *   m  = mainDeviceId
 *   h  = main device host (LAN IP)
 *   p  = hub TCP port
 *   t  = pairing token
 *
 * Encoded as compact JSON.
 */
object LanUtils {
    const val PROTOCOL_VERSION = 1
    const val PREFERRED_PORT = 8899

    // Socket timeout, in milliseconds, for connections to the hub.
    const val HUB_SOCKET_READ_TIMEOUT_MS = 20_000

    /** First site-local IPv4 address of an up, non-loopback, non-virtual interface, or null. */
    fun wifiIpv4(): String? = try {
        // Any exception while enumerating interfaces gives null. Site-local means 10/8, 172.16/12
        // or 192.168/16, and the first match in enumeration order wins.
        NetworkInterface.getNetworkInterfaces().asSequence()
            .filter { it.isUp && !it.isLoopback && !it.isVirtual }
            .flatMap { it.inetAddresses.asSequence() }
            .filterIsInstance<Inet4Address>().firstOrNull { it.isSiteLocalAddress }
            ?.hostAddress
    } catch (_: Exception) { null }

    data class PairingPayload(
        val businessId: String,
        val mainDeviceId: String,
        val host: String,
        val port: Int,
        val token: String
    )

    fun buildPairingPayload(
        businessId: String, mainDeviceId: String, host: String, port: Int, token: String
    ): String = JSONObject().apply {
        put("v", PROTOCOL_VERSION)
        put("b", businessId)
        put("m", mainDeviceId)
        put("h", host)
        put("p", port)
        put("t", token)
    }.toString()

    fun parsePairingPayload(raw: String): PairingPayload? = try {
        val o = JSONObject(raw)
        // optInt returns 0 when "v" is absent or not a number, so unversioned payloads are
        // rejected. A missing key or a non-integer port throws and also yields null.
        if (o.optInt("v") != PROTOCOL_VERSION) null else PairingPayload(
            businessId = o.getString("b"),
            mainDeviceId = o.getString("m"),
            host = o.getString("h"),
            port = o.getInt("p"),
            token = o.getString("t")
        )
    } catch (_: Exception) { null }

    /**
     * Parses a "host:port" or bare-host string. A bare host gets [defaultPort].
     * Returns the (host, port) pair, or null if the input isn't valid.
     */
    fun parseHostPort(raw: String, defaultPort: Int = PREFERRED_PORT): Pair<String, Int>? {
        val t = raw.trim()
        if (t.isEmpty()) return null
        val colon = t.split(':')
        return when (colon.size) {
            1 -> colon[0].takeIf { it.isNotBlank() }?.let { it to defaultPort }
            2 -> {
                val host = colon[0].trim()
                val portStr = colon[1].trim()
                val port = portStr.toIntOrNull()
                if (host.isNotBlank() && port != null && port in 1..65535) host to port else null
            }
            else -> null
        }
    }

    /** Render [content] as a square QR bitmap for on-screen display. */
    fun qrBitmap(content: String, sizePx: Int = 640): Bitmap {
        // Quiet zone of one module, so the code fills more of the bitmap.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
        // RGB_565 has no alpha channel, so the alpha byte of the colours below is dropped.
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.RGB_565)
        // This makes one setPixel call per pixel: 640 × 640 = 409,600 at the default size.
        for (x in 0 until sizePx) for (y in 0 until sizePx) {
            bmp.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        }
        return bmp
    }
}
