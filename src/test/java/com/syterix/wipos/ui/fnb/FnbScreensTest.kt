/*
 * Drives FnbRootScreen on a tablet-sized screen with the real FnbViewModel, over the database,
 * licence and printers that ScreenTest prepares. Every test starts with two products, Nasi lemak
 * at 10.00 and Teh tarik at 3.00, and the 6% tax from ScreenTest's settings. The tests cover
 * setting up and reserving tables, a dine-in order through the kitchen chit, bill, payment and
 * receipt, a takeaway order paid by card, and building a modifier group linked to one product.
 * Results are checked both on screen and in the repository.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.viewmodel.FnbViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** F&B on a tablet: FnbRootScreen with the real FnbViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class FnbScreensTest : ScreenTest() {
    /**
     * Set by the screen's onExit callback, so a test can see that Back on the root screen left
     * F&B.
     */
    private var exited = false

    @Before
    fun openFnb() {
        runBlocking {
            repo.insertProduct(Product("N1", "Nasi lemak", category = "Rice", sellingPrice = 10.0, stockBalance = 5.0))
            repo.insertProduct(Product("T1", "Teh tarik", category = "Drinks", sellingPrice = 3.0, stockBalance = 20.0))
        }
        // The F&B screens are only reached with this add-on, which ScreenTest's activation turns
        // on.
        assertTrue(licence.fnbEnabled)
        val vm = viewModel<FnbViewModel>()
        compose.setContent { FnbRootScreen(vm, settings, hitPayConfig = null, onExit = { exited = true }) }
    }

    private fun tables() = runBlocking { repo.observeTablesWithOrders().first() }.map { it.table }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Matches the text in the unmerged semantics tree, for labels on floating action buttons.
     */
    private fun fab(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    @Test
    fun setUpARangeOfTablesAndReserveOne() {
        compose.onNodeWithContentDescription("Table setup").performClick()
        compose.onNodeWithContentDescription("Add").performClick()
        click("Generate")
        compose.onNodeWithText("Prefix").performTextInput("T")
        // Prefix T with an end number of 3 generates tables T1, T2 and T3.
        compose.onNodeWithText("To #").performTextReplacement("3")
        click("Save")
        waitFor("T3")
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("T2")
        assertEquals(listOf("T1", "T2", "T3"), tables().map { it.label })


        // Tables come back in label order, so T2 is index 1 in tables() below.
        compose.onNodeWithContentDescription("Reserve T2").performClick()
        compose.onNodeWithText("Name").performTextInput("Siti")
        compose.onNodeWithText("Phone").performTextInput("0123")
        click("Reserve")
        waitFor("Siti 0123")
        assertEquals("RESERVED" to "Siti", tables()[1].let { it.status to it.reserveName })
        // Back from the root table screen calls onExit.
        back()
        assertTrue(exited)
    }

    @Test
    fun dineInWithAModifierAndNoteFiredBilledAndPaid() {
        runBlocking {
            repo.insertFnbTable(FnbTable(label = "A1"))
            val gid = repo.insertModifierGroup(ModifierGroup(name = "Sambal"))
            repo.insertModifier(Modifier(groupId = gid, name = "Extra sambal", priceAdd = 2.0))
            repo.linkProductModifierGroup(ProductModifierGroup("N1", gid))
        }
        waitFor("A1"); click("A1")
        waitFor("Nasi lemak"); click("Nasi lemak")
        waitFor("Extra sambal"); click("Extra sambal")
        compose.onNodeWithText("Note (e.g. no ice, extra hot)").performTextInput("no egg")
        click("Add to Order")
        waitFor("Note: no egg")
        click("Fire")
        val chit = printed(kitchen)
        // The chit text is passed as the failure message, so a mismatch shows what the kitchen
        // printer actually received.
        assertTrue(chit, "ORDER: A1" in chit && "Nasi lemak" in chit && "Extra sambal" in chit && "NOTE: no egg" in chit)

        waitFor("Occupied"); click("A1")
        waitFor("Sent to kitchen")
        click("Print Bill")
        assertTrue(printed(printer).contains("Nasi lemak"))
        click("Bill")
        // The bill is Nasi lemak at 10.00 plus Extra sambal at 2.00, which is 12.00. With 6% tax
        // that comes to 12.72, which is the total the sale stores below, while the pay button
        // reads RM 12.70.
        click("Pay Now — RM 12.70")
        waitFor("Print Receipt"); click("Print Receipt")
        assertTrue(printed(printer).contains("Extra sambal"))
        click("Done")
        // Paying and finishing frees the table; its status returns to EMPTY.
        waitFor("Free")
        assertEquals("EMPTY", tables().single().status)
        val sale = runBlocking { repo.observeAllInvoices().first() }.single()
        assertEquals(12.72 to "FNB:A1", sale.totalAmount to sale.billRemark)
    }

    @Test
    fun takeawayOrder() {
        fab("Takeaway")
        waitFor("Takeaway #1"); click("Teh tarik")
        // One Teh tarik at 3.00 plus 6% tax is 3.18.
        waitFor("RM 3.18"); click("Bill")
        // A short cash entry left behind doesn't hold up the card payment.
        compose.onNodeWithText("Cash received").performTextInput("1")
        click("Card")
        click("Pay Now — RM 3.18")
        waitFor("Done"); click("Done")
        waitFor("No tables yet")
        // A takeaway sale carries its ticket number in the remark and creates no table.
        assertEquals("FNB:T#1", runBlocking { repo.observeAllInvoices().first() }.single().billRemark)
        assertTrue(tables().isEmpty())
    }

    @Test
    fun setUpAModifierGroupAndLinkItToProducts() {
        compose.onNodeWithContentDescription("Modifier setup").performClick()
        fab("Add Group")
        compose.onNodeWithText("Name").performTextInput("Sugar")
        click("Save")
        waitFor("Sugar"); click("Sugar")
        click("Add Modifier")
        compose.onNodeWithText("Name").performTextInput("Less")
        compose.onNodeWithText("Extra price (RM)").performTextInput("0.5")
        click("Save")
        // The modifier's 0.5 extra price is listed with two decimals.
        waitFor("+RM 0.50")
        compose.onNodeWithContentDescription("Link products").performClick()
        click("Nasi lemak")
        waitFor("Unlink All")
        // Linking is written asynchronously, so the test polls the repository before reading the
        // single linked group.
        waitUntil { runBlocking { repo.getModifierGroupsForProduct("N1") }.isNotEmpty() }
        val linked = runBlocking { repo.getModifierGroupsForProduct("N1") }.single()
        assertEquals("Sugar" to listOf("Less"), linked.group.name to linked.modifiers.map { it.name })
        // Only the product picked in the link dialog gets the group; Teh tarik stays unlinked.
        assertTrue(runBlocking { repo.getModifierGroupsForProduct("T1") }.isEmpty())
    }
}
