/*
 * Drives MainActivity through ShellTest's text-based click, waitFor and shown helpers. The tests
 * cover the update console, which opens at start and from Others, signing out with unsynced data,
 * View plans on a locked Staff tab, and reactivating an inactive package. Each test activates the
 * till before launching. inDialog matches only inside a dialog, so a dialog button is not mixed up
 * with a same-labelled button behind it.
 */
package com.syterix.wipos.shell

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.AppScreen
import com.syterix.wipos.MainActivity
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.savePackage
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Others and Settings: the update check, sign-out, the plans link, and inactive packages. */
@RunWith(RobolectricTestRunner::class)
class OthersSettingsTest : ShellTest() {
    /**
     * use closes the activity when the block returns or throws, and passes the block's value back.
     */
    private fun <T> launch(block: (ActivityScenario<MainActivity>) -> T) = ActivityScenario.launch(MainActivity::class.java).use(block)

    /**
     * onNode needs exactly one match. Limiting the search to dialog descendants separates, for
     * example, the confirmation's "Sign out" from the Terminals tab's "Sign out".
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /** Close is enabled once the check is done. */
    private fun closeConsole() {
        // A disabled Close does not count, so this waits until the check has finished.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Close") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        inDialog("Close")
        // shown matches substrings, so any text still containing "Checking for updates" keeps this
        // waiting. The next step then starts with the console gone.
        compose.waitUntil(15_000) { !shown("Checking for updates") }
    }

    @Test
    fun checkForUpdatesReportsNoneThenAPublishedVersionAndTheConsoleCloses() {
        // activateTill points the client at an unreachable port. The next line points it at the
        // stub instead, so the update manifest can be read.
        activateTill()
        // The cloud's storage answers while its device check is down, so the till keeps its window.
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, stub.url)
        stub.unavailable += "verify_device"
        launch {
            // The start-up check.
            waitFor("No update published.")
            // The start-up console is closed before the Others tab is clicked.
            closeConsole()
            click("Others")
            click("Check for updates")
            waitFor("No update published.")
            closeConsole()

            // Publishes a manifest in the stub's storage. The next check must report its
            // versionName as "v9.9.9".
            stub.putObject("app-updates-dev/latest.json", """{"versionCode":2000000,"versionName":"9.9.9","sha256":"00"}""".toByteArray())
            click("Check for updates")
            waitFor("Update found: v9.9.9")
            // The install button must show as well as the message, and the console must still
            // close afterwards.
            waitFor("Download & Install")
            closeConsole()
        }
    }

    @Test
    fun settingsSignOutAsksFirstWhenDataIsUnsyncedThenSignsOut() {
        // Nothing is pointed at the stub here, so the unreachable port from activateTill stays in
        // force.
        activateTill()
        // The seeded roles are not in the cloud yet, and the cloud is out of reach.
        runBlocking { repo.seedDefaultRolesIfNeeded() }
        launch {
            waitFor("Open Counter")
            click("Others"); click("Settings"); click("Terminals")
            click("Sign out")
            // Confirms in the dialog. The unsynced-records warning comes only after this first
            // confirmation.
            inDialog("Sign out")
            waitFor("Unsynced records")
            click("Sign out anyway")
            // The sign-in screen, and the licence let go.
            waitFor("Password")
            // Polled, because the licence may be released after the sign-in screen appears.
            compose.waitUntil(15_000) { !LicenseRepository(ctx).licenseFlow.value.isActivated }
        }
    }

    @Test
    fun viewPlansOnALockedTabOpensTheSubscriptionScreen() {
        activateTill()
        // No subscription and no licence key: the free plan.
        runBlocking { LicenseRepository(ctx).run { updateLicenseExpiry(0); updateSubscriptionInfo("", "", "") } }
        launch { app ->
            waitFor("Open Counter")
            // On the free plan, the Staff tab shows a "View plans" link in place of its contents.
            click("Others"); click("Settings"); click("Staff")
            click("View plans")
            compose.waitUntil(15_000) { app.screen() == AppScreen.SUBSCRIPTION }
        }
    }

    @Test
    fun aDeactivatedPackageStaysListedAndCanBeReactivatedButIsNotSold() {
        activateTill()
        // The last argument false saves the package as inactive.
        runBlocking { repo.savePackage(null, "Combo A", "", null, false) }
        launch { app ->
            waitFor("Open Counter")
            // The checkout hides Packages while the only package is inactive. Since shown matches
            // substrings, any text containing "Packages" would fail this check.
            assertFalse(shown("Packages"))
            click("Others"); click("Inventory"); click("Packages")
            waitFor("Inactive")
            // The single package gives exactly one Edit button, which onNodeWithContentDescription
            // requires.
            compose.onNodeWithContentDescription("Edit").performClick()
            // The dialog's only toggleable node is the active switch that gets flipped.
            compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
            inDialog("Save")
            // Both conditions must hold: the row is still listed and its Inactive label is gone.
            compose.waitUntil(15_000) { shown("Combo A") && !shown("Inactive") }
            // Two Back presses go from Packages to INVENTORY and then to OTHERS, matching the back
            // order in NavigationTest.
            for (screen in listOf(AppScreen.INVENTORY, AppScreen.OTHERS)) {
                app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                compose.waitUntil(15_000) { app.screen() == screen }
            }
            // Once reactivated, the package appears in the checkout's Packages list, which shows
            // it is sold again.
            click("Checkout")
            click("Packages")
            waitFor("Combo A")
        }
    }
}
