/*
 * Drives CustomersScreen with the real PosViewModel over the BackOfficeTest database, with the
 * customer add-on active. Before the screen opens, a sale is recorded under a phone number and a
 * VIP tag is created. The test adds a customer with that phone, opens them to see that sale in
 * their history, renames them, and ticks the tag. Each step is confirmed by reading the database
 * back.
 */
package com.syterix.wipos.ui.customers

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.supabase.CloudTest.Companion.BIZ
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.util.isPremium
import com.syterix.wipos.viewmodel.PosViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomersScreenTest : BackOfficeTest() {
    @Test
    fun aCustomerRegisteredEditedTaggedWithPurchaseHistory() {
        val licence = activate(customerEnabled = true)
        val phone = "0123456789"
        val vip = db {
            // The sale is stored before the customer exists; the history shown later is found
            // through the shared phone number alone.
            recordSale(SalesMaster(invoiceNumber = "INV-0007", customerPhone = phone, totalAmount = 12.5), emptyList())
            // Passing null creates a new tag; the returned tag's id is what the customer must end
            // up linked to.
            saveCustomerTag(null, "VIP", "")
        }
        val pos = vm<PosViewModel>()
        // Wired as the shell wires CUSTOMERS, with beginEditCustomer for the tags of the open customer.
        compose.setContent {
            LaunchedEffect(Unit) { pos.loadCustomers() }
            CustomersScreen(
                licence.customerEnabled, licence.isPremium(), BIZ, {}, {},
                pos.allCustomers.collectAsState().value, pos.customerSearchResults.collectAsState().value,
                pos::searchCustomers, pos::updateCustomer, pos::addCustomer, pos::loadCustomerHistory,
                pos.allCustomerTags.collectAsState().value, pos.editCustomerTagIds.collectAsState().value,
                pos::setTagForCustomer, pos.customerHistory.collectAsState().value, pos::deleteCustomer,
                onBeginEdit = pos::beginEditCustomer,
            )
        }
        compose.onNodeWithContentDescription("Add customer").performClick()
        // The phone typed here matches the earlier sale's customerPhone, which ties the new
        // customer to INV-0007.
        type("Name", "Aminah"); type("Phone", phone); click("Save")
        until { shown("Aminah") }

        click("Aminah")
        // The sale's total of 12.5 is shown with two decimals as RM 12.50.
        until { shown("INV-0007") && shown("RM 12.50") }
        type("Name", "Aminah Ali"); click("Save changes")
        until { db { getCustomer(phone) }?.name == "Aminah Ali" }
        click("VIP")
        // Clicking the tag chip links it to the open customer, which beginEditCustomer set up when
        // the customer was opened.
        until { db { getTagIdsForCustomer(phone) } == listOf(vip.tagId) }
    }
}
