/*
 * Drives the auth client through sign-in, device verification, checkout and token refresh. The
 * first test runs against the CloudTest stub, which has no registered device and takes no
 * payments. The second test points the base URL at a throwaway local HTTP server. That server
 * answers every path with a 502 HTML page, so the test can check how a refresh classifies a
 * gateway error.
 */
package com.syterix.wipos.supabase

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupabaseAuthTest : CloudTest() {

    @Test
    fun signInReachesTheStandInAndTheLicenceCheckRefuses() = runBlocking {
        val deviceId = SupabaseAuth.getOrCreateDeviceId(ctx)
        SupabaseAuth.addPairedSatellite("sat-1", "secret", "Counter 2")
        // No device has been registered with the stub, so verification reports the device as
        // inactive.
        assertEquals(SupabaseAuth.VerifyResult.DeviceInactive, SupabaseAuth.callVerifyDevice(deviceId))
        assertEquals(SupabaseAuth.CheckoutResult.Error("Unpaid: the stand-in takes no payments."),
            SupabaseAuth.createCheckoutSession("pro", BIZ))

        // An empty password fails at sign-in, before any device check. A non-empty one signs in
        // and then fails the device check.
        assertEquals(SupabaseAuth.LoginResult.Error("Invalid login credentials"), loginAndVerifyDevice("owner@shop.test", "", deviceId))
        assertEquals(SupabaseAuth.LoginResult.DeviceNotRegistered, loginAndVerifyDevice("owner@shop.test", "pw", deviceId))
        // The refusal wipes the session, not the device's id or pairings.
        assertNull(SupabaseAuth.accessToken)
        assertEquals(deviceId, SupabaseAuth.getOrCreateDeviceId(ctx))
        assertEquals(listOf("sat-1" to "Counter 2"), SupabaseAuth.pairedSatelliteList())
    }

    @Test
    fun aGatewayErrorPageOnRefreshIsANetworkFailureNotABadToken() = runBlocking {
        // Port 0 lets the operating system pick a free port, which is then read back from
        // gateway.address for the base URL.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gateway.createContext("/") { ex ->
            val page = "<html>502 Bad Gateway</html>".toByteArray()
            ex.sendResponseHeaders(502, page.size.toLong()); ex.responseBody.use { it.write(page) }
        }
        gateway.start()
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, "http://127.0.0.1:${gateway.address.port}")
        try {
            assertEquals(SupabaseAuth.RefreshOutcome.NetworkFailure, SupabaseAuth.refreshAccessToken())
        } finally {
            // Stopping in finally frees the server and its port even when the assertion fails.
            gateway.stop(0)
        }
    }
}
