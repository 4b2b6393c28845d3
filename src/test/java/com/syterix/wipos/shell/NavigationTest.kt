/*
 * Walks the app on a tall 900×1600dp window through a fixed list of click paths and Back presses.
 * After each one it checks that MainActivity's recorded screen is the expected AppScreen. walk
 * turns a path into clicks on exactly one matching clickable node per label. The test first seeds
 * an admin passcode and an active package, then checks that the list names every AppScreen entry.
 * Finally it runs the steps in order from Checkout, each step starting on the screen where the
 * previous one ended.
 */
package com.syterix.wipos.shell

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.AppScreen
import com.syterix.wipos.AppScreen.*
import com.syterix.wipos.MainActivity
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.savePackage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Every AppScreen opens from the link the app shows for it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1600dp")
class NavigationTest : ShellTest() {
    /**
     * A step equal to this marker presses Back instead of clicking. It also stands as the clicks
     * half of a pair in the steps list, so it must never equal a real label.
     */
    private val back = "<back>"

    /** Clicks " > "-separated labels, or presses Back; "#n" takes the n-th match, and a bottom-bar tab yields to a same-named link. */
    private fun ActivityScenario<MainActivity>.walk(clicks: String) = clicks.split(" > ").forEach { step ->
        if (step == back) onActivity { it.onBackPressedDispatcher.onBackPressed() } else {
            // Only the text before '#' is matched, and only against clickable nodes, so "Open#1"
            // looks for nodes labelled "Open".
            val nodes = compose.onAllNodes(hasText(step.substringBefore('#')) and hasClickAction())
            // Fails with a timeout after 15 seconds if no clickable node carries the label.
            compose.waitUntil(15_000) { nodes.fetchSemanticsNodes().isNotEmpty() }
            val found = nodes.fetchSemanticsNodes()
            // Tabs are dropped only when there is more than one match. For example, a bottom-bar
            // "Customers" tab plus a "Customers" link leaves just the link, while a lone tab is
            // still kept.
            val picks = found.indices.filter { found.size == 1 || found[it].config.getOrNull(SemanticsProperties.Role) != Role.Tab }
            // Without '#', single() throws unless exactly one pick is left. With "Open#1" and two
            // Open buttons, picks is [0, 1] and node 1 is clicked.
            nodes[if ('#' in step) picks[step.substringAfter('#').toInt()] else picks.single()].performClick()
        }
    }

    /**
     * Every step runs in one launch, so a failed step stops all the steps after it.
     */
    @Test
    fun everyScreenOpensFromItsLink() {
        // Turns on every add-on, so the kiosk, food-and-beverage, hub and order-display screens
        // have links to follow.
        activateTill()
        runBlocking {
            // The four 9 steps in the Checkout and Subscription paths type this passcode.
            SettingsRepository(ctx).run { save(getSettings().copy(adminPasscode = "9999")) }
            // The last argument true keeps the package active, so the Packages screen lists "Combo
            // A" for the PACKAGE_OPTIONS step.
            repo.savePackage(null, "Combo A", "", null, true)
        }
        // Each pair is a path and the screen expected after it. Back pairs record where Back
        // lands. Employees opened from Others goes back to SETTINGS, Order Display goes back to
        // HUB_DASHBOARD, and Sales Report goes back to CHECKOUT.
        val steps = listOf(
            "Transactions" to TRANSACTIONS, "Customers" to CUSTOMERS, "Checkout > 9 > 9 > 9 > 9 > OK" to CHECKOUT,
            "Others" to OTHERS, "Inventory" to INVENTORY,
            "Modifiers" to GLOBAL_MODIFIERS, back to INVENTORY, "Add-ons" to ADDITIONAL_CHARGES, back to INVENTORY,
            "Restock" to RESTOCK, back to INVENTORY, "Packages" to PACKAGES, "Combo A" to PACKAGE_OPTIONS,
            back to PACKAGES, back to INVENTORY, back to OTHERS,
            "Sales Report" to REPORTS, back to CHECKOUT, "Others" to OTHERS,
            "Customers" to CUSTOMERS, "Others" to OTHERS, "Expenses" to EXPENSES, back to OTHERS,
            "Employees" to EMPLOYEES, back to SETTINGS, back to OTHERS,
            "Order Display" to ORDER_DISPLAY, back to HUB_DASHBOARD, back to OTHERS, "Business Hub" to HUB_DASHBOARD, back to OTHERS,
            "Settings" to SETTINGS, "Printer > Enable Receipt Printer > Customize Templates..." to RECEIPT_TEMPLATES, back to SETTINGS,
            "Staff > Employees" to EMPLOYEES, back to SETTINGS, "Staff > Roles & Permissions" to ROLES, back to SETTINGS,
            "Terminals > Connect to a Main Device" to CONNECT_TO_MAIN, back to SETTINGS, back to OTHERS,
            "Customize" to CUSTOMIZE, back to OTHERS, "Add-ons" to ADDONS, "Open#0" to KIOSK, back to OTHERS,
            "Add-ons > Open#1" to FNB, back to ADDONS, back to OTHERS, "Subscription > 9 > 9 > 9 > 9" to SUBSCRIPTION,
        )
        // A new AppScreen entry fails this check until some step expects it.
        assertEquals(AppScreen.entries.toSet(), steps.map { it.second }.toSet())
        // The app opens on CHECKOUT. use closes the activity even if a step throws.
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            compose.waitUntil(15_000) { app.screen() == CHECKOUT }
            // A timeout, a failed single() or a bad '#' index is rethrown naming the path, the
            // expected screen and the screen actually shown, with the first error kept as the
            // cause.
            steps.forEach { (clicks, screen) ->
                runCatching { app.walk(clicks); compose.waitUntil(15_000) { app.screen() == screen } }
                    .onFailure { throw AssertionError("$clicks: expected $screen, on ${app.screen()}", it) }
            }
        }
    }
}
