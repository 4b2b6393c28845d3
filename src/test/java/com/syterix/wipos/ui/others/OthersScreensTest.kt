/*
 * Checks a set of screens reached from the Others menu against the shared ScreenTest fixture: the
 * theme, add-ons, subscription, order display, update console, error report and sign-out. Each
 * test stores its data in the repositories or the cloud stub, then sets screen to the composable
 * under test. It then polls with until, because saving, fetching and uploading finish on
 * coroutines after a tap. The assertions read back the stored settings, the stub's rows or the
 * repository, so they check the outcome, not just the text on screen.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.UpdateChecker
import com.syterix.wipos.UpdateInfo
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.ui.UpdateConsoleDialog
import com.syterix.wipos.ui.settings.ScreenTest
import com.syterix.wipos.ui.subscription.SubscriptionScreen
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.viewmodel.LicenseViewModel
import com.syterix.wipos.viewmodel.SettingsViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OthersScreensTest : ScreenTest() {

    /**
     * A non-throwing substring check that until can poll while text is still loading.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Composes OthersScreen with no-op callbacks except onLogout, which the sign-out test
     * replaces.
     */
    private fun others(onLogout: () -> Unit = {}) {
        screen = {
            OthersScreen(licenceState, "dev-1", "3.1", null, "", onLogout, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
                false, false, {}, {}, { _, _ -> })
        }
    }

    @Test
    fun lightAndDarkThemesAndAnAccentAreSaved() {
        val vm = vm<SettingsViewModel>()
        screen = {
            val s by vm.settings.collectAsState()
            CustomizeScreen(s.accentColor, s.themeMode, { ac, tm -> vm.save(s.copy(accentColor = ac, themeMode = tm)) }, {})
        }
        // Dark plus a hex accent are saved in one step; the stored accent must then be non-zero,
        // so the hex was parsed.
        compose.onNodeWithText("Dark").performClick()
        compose.onNodeWithText("Hex").performTextReplacement("#2563EB")
        compose.onNodeWithText("Save").performClick()
        until { stored().themeMode == "DARK" && stored().accentColor != 0 }
        // A second save changes only the theme, going back to Light.
        compose.onNodeWithText("Light").performClick()
        compose.onNodeWithText("Save").performClick()
        until { stored().themeMode == "LIGHT" }
    }

    @Test
    fun storesListCloudPlansAndCheckoutAnswersUnpaid() {
        // per_seat on Business Hub makes its price per counter, so the screen offers the counter
        // stepper.
        stub.insert("addon_plans", """[{"key":"kiosk","name":"Kiosk","price":"RM50","period":"/mo"},
            {"key":"business_hub","name":"Business Hub","price":"RM30","period":"/mo per counter","per_seat":true}]""")
        stub.insert("plans", """[{"id":"basic","name":"Basic","price":"RM49"},{"id":"pro","name":"Pro","price":"RM99"}]""")
        screen = { AddOnsScreen(BIZ, true, {}, false, {}, {}, false, {}, {}, false, {}, false, {}, false, false, 0, false) }
        until { has("RM50 /mo") }
        compose.onNodeWithText("Multi-device").performClick()
        compose.onNodeWithText("Business Hub").performClick()
        compose.onNodeWithText("RM30 /mo per counter").assertExists()
        // One tap on + takes the count to 2, so the stepper starts at one counter.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("2 counter(s)").assertExists()
        compose.onNodeWithText("Subscribe").performClick()
        // The stub's checkout answer makes the screen show Unpaid after Subscribe.
        until { has("Unpaid") }

        // Without a subscription, SubscriptionScreen lists the plans from the stub's plans table.
        licence(subscribed = false)
        screen = { SubscriptionScreen(BIZ, licenceState, {}, {}) }
        until { has("Basic") && has("RM99") }
        // Taps the second node labelled Subscribe, which again ends in Unpaid.
        compose.onAllNodesWithText("Subscribe")[1].performClick()
        until { has("Unpaid") }
    }

    @Test
    fun orderDisplayMarksAnOrderReadyThenCollected() {
        // Stores an order for the order display from source POS and keeps its id for the final
        // status check.
        val id = runBlocking { repo.recordOdsOrder(SalesMaster(invoiceId = 7, invoiceNumber = "INV-7", customerName = "Ali"), "POS") }
        screen = { OrderDisplayScreen("Kedai Ali", vm(), vm(), {}) }
        until { has("Preparing (1)") }
        // Ready moves the order from Preparing to Ready; Collected then takes it off both lists.
        compose.onNodeWithText("Ready").performClick()
        until { has("Ready (1)") }
        compose.onNodeWithText("Collected").performClick()
        until { has("Ready (0)") && has("Preparing (0)") }
        // The status change reaches the database, not only the screen.
        assertEquals("COLLECTED", runBlocking { repo.getOdsOrderById(id)!!.status })
    }

    @Test
    fun updateConsoleShowsTheStandInsAnswer() {
        // The stub serves the update manifest; its version 3.2 is what the dialog is expected to
        // announce.
        stub.putObject("app-updates-dev/latest.json", """{"versionCode":1000010,"versionName":"3.2","sha256":"ab"}""".toByteArray())
        val logs = mutableStateListOf<String>()
        var info by mutableStateOf<UpdateInfo?>(null)
        var done by mutableStateOf(false)
        screen = {
            LaunchedEffect(Unit) { info = UpdateChecker.checkForUpdate { logs += it }; done = true }
            UpdateConsoleDialog(logs, done, -1, info != null, {}, {})
        }
        until { done }
        compose.onNodeWithText("Update found: v3.2").assertExists()
        compose.onNodeWithText("Download & Install").assertExists()
    }

    @Test
    fun errorReportIsSentToTheCloud() {
        // The logger is set up first so the error below is recorded before the screen offers it
        // for sending.
        AppLogger.init(ctx)
        AppLogger.e("Printer", "Paper jam at the front counter")
        others()
        compose.onNodeWithText("Send").performClick()
        // Send uploads to the stub's error_logs table; exactly one row must come back, holding the
        // logged message.
        until { rows("error_logs").isNotEmpty() && has("Sent") }
        assertTrue(rows("error_logs").single()["log_text"].toString().contains("Paper jam"))
    }

    @Test
    fun signOutIsRefusedWhileTheCounterIsOpen() {
        // With the counter open, signing out is expected to be refused.
        runBlocking { settingsRepo.save(AppSettings(counterIsOpen = true)) }
        val licence = vm<LicenseViewModel>()
        var refused = 0
        // Counts each refusal event, collected on the view model's own scope.
        licence.viewModelScope.launch { licence.logoutCounterOpenEvent.collect { refused++ } }
        others(onLogout = { licence.logout(initiatedByUser = true) })
        // The first tap asks for confirmation; the last node labelled Sign out is the confirm
        // button, which calls logout.
        compose.onNodeWithText("Sign out").performClick()
        compose.onAllNodesWithText("Sign out").onLast().performClick()
        until { refused == 1 }
        // The licence is still activated, so the refused logout left the device signed in.
        assertTrue(LicenseRepository(ctx).licenseFlow.value.isActivated)
    }
}
