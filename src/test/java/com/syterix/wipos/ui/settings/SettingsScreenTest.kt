/*
 * Exercises the settings screen and the others screen on top of ScreenTest, which clears storage,
 * writes an activated licence and hosts whatever lambda is assigned to screen. Each test assigns
 * screen, replaces field text by label and then waits with until for the values to reach the
 * stored settings, and in one case the businesses rows. Reassigning screen, or clearing the
 * view-model store, makes the next composition start afresh, which is how saved values are shown
 * to survive a reload.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.syterix.wipos.printer.FakeNetworkPrinter
import com.syterix.wipos.ui.others.OthersScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsScreenTest : ScreenTest() {

    private fun settings() {
        // The two category names are the choices the kitchen printer form offers, and Drinks is
        // picked from them later.
        screen = { SettingsScreen(vm(), licenceState, "dev-1", {}, {}, {}, {}, {}, {}, true, listOf("Drinks", "Mains"), {}, {}) }
    }

    /**
     * Replaces the field's whole text, so any default already in it is not kept in front of the
     * new value.
     */
    private fun field(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    @Test
    fun storeNameAndTaxAreSavedAndShownAfterReload() {
        settings()
        field("Store Name", "Kedai Ali Maju")
        field("Tax (%)", "6.5")
        compose.onNodeWithText("Save").performClick()
        until { stored().taxPercent == 6.5 && stored().storeName == "Kedai Ali Maju" }
        // The stored name's text form keeps its JSON quotes, hence the escaped quotes in the
        // expected value.
        until { rows("businesses").single()["name"].toString() == "\"Kedai Ali Maju\"" }

        // Clearing the store drops the settings view model, so the next screen builds a fresh one
        // that has to read the saved values back.
        store.clear()
        settings()
        compose.onNodeWithText("Kedai Ali Maju").assertExists()
        compose.onNodeWithText("6.5").assertExists()
    }

    @Test
    fun networkPrinterTestPrintReachesThePrinter() = FakeNetworkPrinter().use { printer ->
        settings()
        compose.onNodeWithText("Printer").performClick()
        compose.onNodeWithText("Enable Receipt Printer").performClick()
        compose.onNodeWithText("NETWORK").performClick()
        field("IP Address", "127.0.0.1")
        field("Port", printer.port.toString())
        compose.onNodeWithText("Test Print").performClick()
        // nextText gives the text the fake printer received, and the test page echoes back the
        // address and port it was sent to.
        val job = printer.nextText()!!
        assertTrue(job, "Address : 127.0.0.1" in job && "Port    : ${printer.port}" in job)
        until { compose.onAllNodesWithText("Test print sent successfully!").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Save").performClick()
        // The test print alone does not persist anything; Save writes the enabled flag, port and
        // NETWORK type.
        until { stored().printerEnabled && stored().networkPort == printer.port && stored().printerType == "NETWORK" }
    }

    @Test
    fun kitchenPrinterIsAddedForItsCategories() {
        // Turns on the F&B add-on so that the F&B section offers kitchen printers.
        licence(fnb = true)
        settings()
        compose.onNodeWithText("F&B").performClick()
        compose.onNodeWithText("Add Kitchen Printer").performClick()
        field("IP Address", "10.0.0.7")
        compose.onNodeWithText("By Category").performClick()
        compose.onNodeWithText("Drinks").performClick()
        compose.onNodeWithText("Save").performClick()
        until { stored().fnbKitchenPrinters.size == 1 }
        val kp = stored().fnbKitchenPrinters.single()
        // The first kitchen printer is named Kitchen 1, and By Category with Drinks ticked stores
        // mode CATEGORY with that single category.
        assertEquals(listOf("Kitchen 1", "10.0.0.7", "CATEGORY", "Drinks"), listOf(kp.name, kp.address, kp.printMode, kp.categories.single()))
    }

    @Test
    fun adminPasscodeKeepsTheSubscriptionShutToAWrongOne() {
        settings()
        compose.onNodeWithText("Security").performClick()
        field("Admin Passcode (4 digits)", "2468")
        compose.onNodeWithText("Save").performClick()
        until { stored().adminPasscode == "2468" }

        var opened = false
        // The others screen gets the stored passcode, and the callback that sets opened is the one
        // guarded by it.
        screen = {
            OthersScreen(licenceState, "dev-1", "3.1", null, stored().adminPasscode, {}, {}, {}, {}, {}, {}, {}, {},
                { opened = true }, {}, {}, false, false, {}, {}, { _, _ -> })
        }
        compose.onNodeWithText("Subscription").performClick()
        "1357".forEach { compose.onNodeWithText(it.toString()).performClick() }
        // Four wrong digits show the error and leave opened false, while the right four then open
        // it.
        compose.onNodeWithText("Incorrect passcode. Try again.").assertExists()
        assertFalse(opened)
        "2468".forEach { compose.onNodeWithText(it.toString()).performClick() }
        assertTrue(opened)
    }
}
