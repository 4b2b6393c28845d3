/*
 * Robolectric tests of MainActivity's shell flow. They cover sign-in on a device that is not
 * activated, the device-role picker followed by PIN login, bottom-bar navigation, a
 * permission-gated screen, key input at scanner speed, the lock screen for overdue verification,
 * the sign-out prompt for unsynced data, and the payment deep link. Most tests call activateTill
 * and then launch the activity through use, so the scenario is closed when the block ends.
 */
package com.syterix.wipos.shell

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.AppScreen
import com.syterix.wipos.MainActivity
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ShellTest() {
    /**
     * use closes the scenario after the block runs and returns the block's result.
     */
    private fun <T> launch(block: (ActivityScenario<MainActivity>) -> T) = ActivityScenario.launch(MainActivity::class.java).use(block)

    private fun ActivityScenario<MainActivity>.waitForScreen(screen: AppScreen) = compose.waitUntil(15_000) { screen() == screen }

    /**
     * Roles are seeded before the employees: PIN 1111 gets the default cashier role and PIN 2222
     * the default manager role.
     */
    private fun seedStaff() = runBlocking {
        repo.seedDefaultRolesIfNeeded()
        repo.saveEmployee(null, "Siti", "1111", "sys-default-cashier", true)
        repo.saveEmployee(null, "Ali", "2222", "sys-default-manager", true)
    }

    @Test
    fun startShowsSignInAndTheStandInRefusesTheDevice() = launch {
        waitFor("Device ID")
        compose.onNodeWithText("Email").performTextInput("owner@shop.test")
        compose.onNodeWithText("Password").performTextInput("secret")
        click("Sign in")
        waitFor("not registered")
    }

    @Test
    fun theRolePickerThenTheEmployeePinOpenCheckout() {
        // With roleConfirmed = false, the activity asks how the device is used before PIN entry.
        activateTill(roleConfirmed = false)
        seedStaff()
        launch { app ->
            waitFor("How is this device used?")
            click("Use as Standalone")
            waitFor("Enter PIN")
            keys("1111")
            waitFor("Open Counter")
            assertEquals(AppScreen.CHECKOUT, app.screen())
            // Choosing Standalone records the device role as confirmed.
            assertTrue(SupabaseAuth.deviceRoleConfirmed)
        }
    }

    @Test
    fun theBottomBarReachesTransactionsCustomersAndOthers() {
        activateTill()
        launch { app ->
            waitFor("Open Counter")
            // Each tab is clicked and its screen waited for; Checkout comes last, returning to the
            // starting screen.
            listOf("Transactions" to AppScreen.TRANSACTIONS, "Customers" to AppScreen.CUSTOMERS,
                "Others" to AppScreen.OTHERS, "Checkout" to AppScreen.CHECKOUT).forEach { (tab, screen) ->
                click(tab)
                app.waitForScreen(screen)
            }
        }
    }

    @Test
    fun aScreenThatNeedsAPermissionAsksForAPinAndRefusesOneWithoutIt() {
        activateTill()
        seedStaff()
        // Saves an admin passcode before launch, keeping the other settings.
        runBlocking { SettingsRepository(ctx).run { save(getSettings().copy(adminPasscode = "9999")) } }
        launch { app ->
            waitFor("Enter PIN")
            keys("1111")
            waitFor("Open Counter")
            click("Others")
            app.waitForScreen(AppScreen.OTHERS)
            click("Settings")
            waitFor("Enter PIN")
            // The cashier's own PIN is refused: the role lacks ACCESS_SETTINGS.
            keys("1111")
            waitFor("Wrong PIN")
            assertEquals(AppScreen.OTHERS, app.screen())
            keys("2222")
            // The manager's PIN, whose role has the permission, opens Settings.
            app.waitForScreen(AppScreen.SETTINGS)
        }
    }

    @Test
    fun aBarcodeTypedAtScannerSpeedLandsInTheCart() {
        activateTill()
        runBlocking { repo.upsertProducts(listOf(Product("9555123", "Kopi O"))) }
        launch { app ->
            waitFor("Open Counter")
            app.onActivity { a ->
                "9555123".forEach { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'))) }
                // ENTER ends the barcode, and the activity reports the event as handled.
                assertTrue(a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)))
            }
            compose.waitUntil(15_000) {
                var barcodes = emptyList<String>()
                app.onActivity { a -> barcodes = a.posViewModel.uiState.value.cartItems.map { it.barcode } }
                // The product is looked up by the typed barcode and added to the cart exactly
                // once.
                barcodes == listOf("9555123")
            }
        }
    }

    @Test
    fun theLockScreenShowsWhenVerificationIsOverdue() {
        // The verified window ended 25 hours ago, past the 24-hour grace.
        activateTill(validForMs = -(OfflineLock.GRACE_MS + 3_600_000))
        launch {
            // Verified 24 hours before the window's end.
            waitFor("Last verified: 49h")
        }
    }

    @Test
    fun logoutWithUnsyncedDataAsksFirst() {
        activateTill()
        // The seeded roles are not in the cloud yet, and the cloud is out of reach.
        runBlocking { repo.seedDefaultRolesIfNeeded() }
        launch { app ->
            waitFor("Open Counter")
            click("Others")
            app.waitForScreen(AppScreen.OTHERS)
            click("Sign out")
            compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
            waitFor("Unsynced records")
            // The unsynced-records prompt stops the sign-out, so the licence is still activated.
            assertTrue(runBlocking { LicenseRepository(ctx).licenseFlow.value.isActivated })
        }
    }

    @Test
    fun thePaymentDeepLinkRefreshesTheLicence() {
        activateTill()
        // Built with Robolectric directly, so the test can deliver newIntent and take the activity
        // down through pause, stop and destroy itself.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("Open Counter")
        // The refresh reaches the stand-in, which refuses the device: the till signs out.
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, stub.url)
        // The payment-success deep link arrives as a new intent on the running activity.
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("wipos://payment/success")))
        waitFor("Device ID")
        // Once the device is refused, activation is cleared and the sign-in screen returns.
        assertFalse(LicenseRepository(ctx).licenseFlow.value.isActivated)
        app.pause().stop().destroy()
    }
}
