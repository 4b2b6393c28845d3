/*
 * Checks what a launched till starts without being asked: a HitPay key read from its business row,
 * which lets the kiosk offer QR payment, a hub service request on a main device, and a running LAN
 * link on a satellite. hubStartAsked drains Robolectric's queue of started services, so each call
 * sees only the requests made since the previous call. The main-device test relies on this across
 * its two launches.
 */
package com.syterix.wipos.shell

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.MainActivity
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What a restarted till starts by itself: the HitPay key, and the hub or LAN link its role needs. */
@RunWith(RobolectricTestRunner::class)
class StartServicesTest : ShellTest() {
    /**
     * The activity is closed when the block ends, so a second launch acts as a restart.
     */
    private fun <T> launch(block: (ActivityScenario<MainActivity>) -> T) = ActivityScenario.launch(MainActivity::class.java).use(block)

    /** Whether the app asked for the hub service since the last look (Robolectric runs no service by itself). */
    private fun hubStartAsked() = generateSequence { shadowOf(ctx as Application).nextStartedService }
        .any { it.component?.className == HubService::class.java.name }

    /**
     * Checks that the kiosk offers QR payment when the business row holds a HitPay key.
     */
    @Test
    fun aRestartedTillLoadsItsHitPayKeyAndTheKioskOffersQr() {
        activateTill()
        // The cloud's tables answer while its device check is down, so the till keeps its window.
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, stub.url)
        stub.unavailable += "verify_device"
        // Replaces the BIZ id that CloudTest wrote, so the till reads the "biz-qr" row inserted
        // next, which holds the HitPay key.
        SupabaseAuth.prefs!!.edit().putString("business_id", "biz-qr").commit()
        stub.insert("businesses", """{"id":"biz-qr","name":"Kedai Ali","hitpay_api_key":"hp-key","hitpay_sandbox":true}""")
        // Gives the kiosk a product to order, with stock on hand.
        runBlocking { repo.insertProduct(Product("111", "Kopi", category = "Drinks", sellingPrice = 2.5, stockBalance = 50.0)) }
        launch {
            waitFor("Open Counter")
            click("Others")
            click("Add-ons")
            waitFor("Open")
            // The first "Open" on Add-ons, the same one NavigationTest's "Open#0" step pairs with
            // KIOSK.
            compose.onAllNodes(hasText("Open") and hasClickAction())[0].performClick()
            waitFor("Start an order"); click("Start an order")
            waitFor("Kopi"); click("Kopi")
            waitFor("Your order (1)")
            click("Checkout"); click("Confirm & Pay")
            // The DuitNow QR choice is what shows that the HitPay key was picked up.
            waitFor("Pay by DuitNow QR")
        }
    }

    @Test
    fun aMainDeviceStartsItsHubAfterARestartAndRightAfterUseAsMain() {
        // With the role unconfirmed, the app first asks how the device is used.
        activateTill(roleConfirmed = false)
        launch {
            waitFor("How is this device used?")
            // No hub start may be requested before a role is chosen. This call also empties the
            // queue.
            assertFalse(hubStartAsked())
            click("Use as Main")
            // Polled, because the start request can come after the click returns.
            compose.waitUntil(15_000) { hubStartAsked() }
        }
        // Restarted: the role is MAIN and confirmed.
        launch {
            // The queue was drained during the first launch, so this wait needs a new start
            // request from the restarted app.
            waitFor("Open Counter")
            compose.waitUntil(15_000) { hubStartAsked() }
        }
    }

    @Test
    fun aSatelliteStartsItsLanLinkAfterARestart() {
        activateTill()
        // Pairs the till as a satellite with a secret and a main address, which the LAN link uses
        // on launch.
        SupabaseAuth.setDeviceRole(SupabaseAuth.DeviceRole.SATELLITE)
        SupabaseAuth.pairedMainSecret = "secret"
        SupabaseAuth.setPairedMainHostPort("127.0.0.1:1")
        try {
            launch {
                compose.waitUntil(15_000) { LanClient.running }
                // Substring match on the main-device line that the satellite shows once linked.
                waitFor("Main:")
            }
        } finally {
            // Runs even when a wait fails, so LanClient does not stay running into later tests.
            LanClient.stop()
        }
    }
}
