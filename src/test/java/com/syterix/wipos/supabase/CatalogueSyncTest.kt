/*
 * Pushes catalogue and back-office entities through SupabaseSync, and through some push blocks and
 * top-level calls, then fetches them back and compares them with the originals. The originals are
 * adjusted only where the cloud form differs. Fetched rows carry syncedToCloud = 1, local numeric
 * ids come back as 0, and group links travel by each group's cloudId rather than its local id.
 * Each test runs against a fresh stub from CloudTest.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueSyncTest : CloudTest() {

    @Test
    fun catalogueGoesUpAndComesBack() = runBlocking {
        // The barcode contains a space, and it is the key for the variant, charge-link,
        // modifier-link and package-item checks.
        val tea = Product("88 01", "Teh Tarik", sellingPrice = 3.5, category = "Drinks", hasVariant = true)
        val jug = ProductVariant(productBarcode = "88 01", variantName = "Jug", qty = 4.0, price = 12.0)
        val drinks = Category("drinks", "Drinks", sortOrder = 2)
        val service = AdditionalChargeGroup(groupId = 7, name = "Service")
        val sst = AdditionalCharge(groupId = 7, name = "SST", valueType = "PERCENT", value = 6.0)
        val sugar = ModifierGroup(groupId = 3, name = "Sugar", maxSelect = 2)
        val less = Modifier(groupId = 3, name = "Less", priceAdd = 0.5)
        val set = PackageBundle("pk1", "Breakfast")
        val setA = PackageOption("op1", "pk1", "Set A", price = 9.9)
        val inSetA = PackageOptionItem(optionId = "op1", productBarcode = "88 01", qty = 2.0)

        assertTrue(SupabaseSync.pushProducts(listOf(tea)))
        // The variant block's result is not asserted. Only the later fetch checks the variant.
        PushVariantsBlock("88 01", listOf(jug))()
        assertTrue(SupabaseSync.pushCategories(listOf(drinks)))
        assertTrue(SupabaseSync.pushAdditionalChargeGroups(listOf(service)))
        // Charges refer to their group through its cloudId, looked up by local group id 7.
        assertTrue(SupabaseSync.pushAdditionalCharges(listOf(sst), mapOf(7L to service.cloudId)))
        assertTrue(SupabaseSync.pushProductAdditionalChargeLinks("88 01", listOf(service.cloudId)))
        assertTrue(pushModifierGroups(listOf(sugar)))
        assertTrue(SupabaseSync.pushModifiers(listOf(less), mapOf(3L to sugar.cloudId)))
        assertTrue(SupabaseSync.pushProductModifierLinks("88 01", listOf(sugar.cloudId)))
        assertTrue(SupabaseSync.pushPackages(listOf(set)))
        assertTrue(SupabaseSync.pushPackageOptions(listOf(setA)))
        assertTrue(SupabaseSync.pushPackageOptionItems("op1", listOf(inSetA)))
        // The second push must update the product in place, since the fetch below still returns
        // one tea.
        assertTrue(SupabaseSync.pushProducts(listOf(tea))) // an upsert, not a second row

        // The true flag in the result marks the fetch as complete.
        assertEquals(CloudFetchResult(listOf(tea), true), SupabaseSync.fetchCloudProducts())
        // Variants are keyed by product barcode and must come back equal to the object as built.
        assertEquals(mapOf("88 01" to listOf(jug)), SupabaseSync.fetchCloudVariants(listOf("88 01")))
        assertEquals(listOf(drinks.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudCategories())
        // The local groupId does not survive the round trip and returns as 0.
        assertEquals(listOf(service.copy(groupId = 0, syncedToCloud = 1)), SupabaseSync.fetchCloudAdditionalChargeGroups())
        // Each fetched charge carries its group's cloudId, so it can be relinked to a local group.
        assertEquals(listOf(SupabaseSync.CloudAdditionalCharge(sst.copy(groupId = 0, syncedToCloud = 1), service.cloudId)),
            SupabaseSync.fetchCloudAdditionalCharges())
        assertEquals(listOf(SupabaseSync.CloudProductChargeLink("88 01", service.cloudId)), fetchCloudProductAdditionalChargeLinks())
        assertEquals(listOf(sugar.copy(groupId = 0, syncedToCloud = 1)), fetchCloudModifierGroups())
        assertEquals(listOf(SupabaseSync.CloudModifier(less.copy(groupId = 0, syncedToCloud = 1), sugar.cloudId)), fetchCloudModifiers())
        assertEquals(listOf(SupabaseSync.CloudProductModifierLink("88 01", sugar.cloudId)), SupabaseSync.fetchCloudProductModifierLinks())
        assertEquals(listOf(set.copy(syncedToCloud = 1)), fetchCloudPackages())
        assertEquals(listOf(setA.copy(syncedToCloud = 1)), fetchCloudPackageOptions())
        // Option items are compared as built, without the syncedToCloud change the other rows get.
        assertEquals(listOf(inSetA), fetchCloudPackageOptionItems())
    }

    /**
     * Checks roles, staff, customers, tags, discounts, expenses and tables going up and coming
     * back, then a table deletion.
     */
    @Test
    fun backOfficeAndTablesGoUpAndComeBack() = runBlocking {
        val cashier = Role("r1", "Cashier", permissions = "POS,REFUND")
        val ali = Employee("e1", "Ali", pinHash = "h", pinSalt = "s", roleId = "r1")
        val siti = Customer("0123", "Siti", remark = "VIP")
        val vip = CustomerTag("t1", "VIP", color = "#ff0")
        val sitiIsVip = CustomerTagMap("0123", "t1")
        val promo = DiscountRule("d1", "Member 5%", value = 5.0, requireTagId = "t1", minSpend = 20.0)
        val rent = ExpenseCategory("c1", "Rent", isActive = false)
        val march = Expense("x1", "c1", amount = 800.0, incurredOn = "2025-03-01")
        val t1 = FnbTable(tableId = 4, section = "Patio", label = "T1", seats = 2)

        // Unlike the variant block, the role block's result is asserted.
        assertTrue(PushRolesBlock(listOf(cashier))())
        assertTrue(SupabaseSync.pushEmployees(listOf(ali)))
        assertTrue(SupabaseSync.pushCustomers(listOf(siti)))
        assertTrue(SupabaseSync.pushCustomerTags(listOf(vip)))
        assertTrue(SupabaseSync.pushCustomerTagLinks(listOf(sitiIsVip)))
        assertTrue(SupabaseSync.pushDiscountRules(listOf(promo)))
        assertTrue(pushExpenseCategories(listOf(rent)))
        assertTrue(pushExpenses(listOf(march)))
        assertTrue(pushFnbTables(listOf(t1)))

        assertEquals(listOf(cashier.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudRoles())
        assertEquals(listOf(ali.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudEmployees())
        assertEquals(listOf(siti.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudCustomers())
        assertEquals(listOf(vip.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudCustomerTags())
        assertEquals(listOf(sitiIsVip.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudCustomerTagMap())
        assertEquals(listOf(promo.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudDiscountRules())
        assertEquals(listOf(rent.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudExpenseCategories())
        assertEquals(listOf(march.copy(syncedToCloud = 1)), SupabaseSync.fetchCloudExpenses())
        // The table's local tableId returns as 0, like the group ids in the catalogue test.
        assertEquals(listOf(t1.copy(tableId = 0, syncedToCloud = 1)), SupabaseSync.fetchCloudFnbTables())

        // Deletes by cloudId. The empty fetch that follows shows the row is gone from the cloud.
        assertTrue(deleteFnbTableRecord(t1.cloudId))
        assertEquals(emptyList<FnbTable>(), SupabaseSync.fetchCloudFnbTables())
    }
}
