package com.syterix.wipos.ui.others

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.lan.LanMessage
import com.syterix.wipos.lan.LanUtils
import com.syterix.wipos.lan.PairingTokens
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.ui.settings.ScreenTest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric

class HubDashboardTest : ScreenTest() {

    /**
     * Substring match over every node, returning false instead of failing, so it can be polled
     * inside until.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun pairingQrForThisDeviceAndTheLinkedTerminals() {
        licence(hub = true)
        // A MAIN role is set before the device id is read and the service starts, so the hub runs
        // as a main device.
        SupabaseAuth.deviceRole = SupabaseAuth.DeviceRole.MAIN
        val me = SupabaseAuth.getOrCreateDeviceId(ctx)
        // startCommand runs the service's start path synchronously; the socket server comes up on
        // its own, hence the wait on the state flow.
        val service = Robolectric.buildService(HubService::class.java).create().startCommand(0, 0)
        until { HubService.state.value.running }
        screen = { HubDashboardScreen("Kedai Ali", BIZ, me, {}, {}, {}, {}, true) }
        compose.onNodeWithText("Linked terminals (0)").assertExists()
        compose.onNodeWithText("Pair a new terminal").performClick()
        // The code carries this device's LAN address, so it shows only on a site-local network.
        until { if (LanUtils.wifiIpv4() != null) compose.onAllNodesWithContentDescription("Pairing QR code").fetchSemanticsNodes().isNotEmpty() else has("isn't on WiFi") }

        // A counter pairs with a code this device issued, then says HELLO: it is listed. (Pairing
        // makes this process a satellite too; the screen keeps the role it opened with.)
        val port = HubService.state.value.port
        // Pairs as till-2 with a token this device issued and its own id, over loopback to the
        // hub's port; getOrThrow fails the test if pairing is refused.
        runBlocking { LanClient.pair(LanUtils.PairingPayload(BIZ, me, "127.0.0.1", port, PairingTokens.issue()), "till-2", "Counter 2").getOrThrow() }
        // The listener ignores all replies; the socket is only used to send HELLO.
        val ws = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:$port/").build(), object : WebSocketListener() {})
        // HELLO is encoded with the secret stored by the pairing above, so the hub can match it to
        // the paired main device.
        ws.send(LanMessage.of("HELLO", JSONObject().put("deviceId", "till-2").put("name", "Counter 2")).encode(SupabaseAuth.pairedMainSecret))
        until { has("Linked terminals (1)") && has("Counter 2 is now linked") }
        // The name shows twice: once in the terminal list and once in the linked notice.
        compose.onAllNodesWithText("Counter 2", substring = true).assertCountEquals(2)
        ws.cancel()
        service.destroy()
        // Pairing made this process a satellite too, so that pairing is cleared and the role
        // reset, so later tests start standalone.
        SupabaseAuth.clearSatellitePairing()
        SupabaseAuth.deviceRole = SupabaseAuth.DeviceRole.STANDALONE
    }
}
