/*
 * Runs the inventory view model against the local database and the cloud. It covers the product
 * lifecycle up to a full reset, then categories, variants, and links to modifier groups and
 * charges. It also covers an Excel round trip with a conflict preview, and a first-run cloud
 * import followed by two-way sync. Each action is fired, and the test then polls until both the
 * repository and the cloud rows show the change. The two helpers at the top read a single product
 * locally, or the whole cloud product list keyed by barcode.
 */
package com.syterix.wipos.viewmodel

import android.net.Uri
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudAdditionalCharges
import com.syterix.wipos.supabase.fetchCloudProductAdditionalChargeLinks
import com.syterix.wipos.supabase.fetchCloudProductModifierLinks
import com.syterix.wipos.supabase.fetchCloudProducts
import com.syterix.wipos.supabase.pushProducts
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventoryViewModelTest : InventoryFnbBaseTest() {

    private fun product(barcode: String) = runBlocking { repo.getProductByBarcode(barcode) }
    /**
     * Keyed by barcode, so a test can check one product's cloud row or the whole set of barcodes
     * present.
     */
    private fun cloudProducts() = runBlocking { SupabaseSync.fetchCloudProducts().items.associateBy { it.barcode } }

    @Test
    fun productLifecycleThenWipe() {
        val vm = inventory()
        val kopi = Product("K1", "Kopi", sellingPrice = 3.0, category = "Drinks")
        vm.addProduct(kopi, null, null)
        await("added") { vm.uiState.value.message == "Product added" }
        assertEquals("Kopi", cloudProducts()["K1"]?.productName)
        // Adding a product with a category that doesn't exist yet also creates that category row.
        assertEquals(listOf("Drinks"), runBlocking { repo.observeAllCategories().first().map { it.name } })

        vm.updateProduct(kopi.copy(productName = "Kopi O"))
        await("edited") { product("K1")?.productName == "Kopi O" && cloudProducts()["K1"]?.productName == "Kopi O" }

        vm.changeBarcodeProduct("K1", kopi.copy(barcode = "K2", productName = "Kopi O"))
        // A barcode change writes a new row under K2 and keeps K1, so the cloud holds both keys.
        await("barcode") { product("K2") != null && cloudProducts().keys == setOf("K1", "K2") }
        // The old barcode's row remains, but it is marked inactive.
        assertFalse(product("K1")!!.isActive)

        vm.adjustStock("K2", 5.0)
        await("stock") { product("K2")?.stockBalance == 5.0 }
        vm.deactivateProduct("K2")
        // The deactivation is pushed too, so the cloud row is inactive as well.
        await("deactivated") { product("K2")?.isActive == false && cloudProducts()["K2"]?.isActive == false }

        vm.resetAll()
        await("wiped") { vm.uiState.value.message == "All data has been reset" }
        // The reset removes the local product rows.
        assertNull(product("K2"))
    }

    @Test
    fun categoriesVariantsModifierGroupsAndCharges() {
        val vm = inventory()
        vm.addCategory("Drinks", null, null)
        await("category") { runBlocking { repo.observeAllCategories().first() }.size == 1 }
        val drinks = runBlocking { repo.observeAllCategories().first().single() }
        runBlocking {
            // The photo URL is set directly through the repository, so the later rename can be
            // checked to keep it.
            repo.saveCategory(drinks.categoryId, "Drinks", "https://img/drinks.webp", true)
            repo.insertProduct(Product("T1", "Teh", category = "Drinks"))
            repo.insertProduct(Product("T2", "Teh O", category = "Drinks"))
        }
        // A rename keeps the photo and carries the new name onto the products.
        vm.updateCategory(drinks.categoryId, "Drinks", "Beverages", null, false, null)
        // Products store their category by name, so the rename has to be copied onto each of them.
        await("renamed") { product("T2")?.category == "Beverages" }
        val renamed = runBlocking { repo.observeAllCategories().first().single() }
        assertEquals("Beverages" to "https://img/drinks.webp", renamed.name to renamed.imageUrl)

        val jug = ProductVariant(productBarcode = "T1", variantName = "Jug", qty = 4.0, price = 12.0)
        vm.saveVariants("T1", listOf(jug))
        // Cloud variants are fetched for the listed barcodes and looked up by barcode.
        await("variants") { runBlocking { SupabaseSync.fetchCloudVariants(listOf("T1")) }["T1"]?.size == 1 }
        assertEquals("Jug", runBlocking { repo.getVariantsByProduct("T1") }.single().variantName)

        val both = listOf(product("T1")!!, product("T2")!!)
        val sugar = runBlocking { repo.insertModifierGroup(ModifierGroup(name = "Sugar")) }
        // The group id comes from the insert. Saving the group with both products links each of
        // them, which gives two cloud link rows.
        vm.saveModifierGroup(sugar, both)
        await("modifier links") { runBlocking { SupabaseSync.fetchCloudProductModifierLinks() }.size == 2 }
        assertEquals(listOf(sugar), runBlocking { repo.getLinksForProduct("T2") }.map { it.groupId })

        vm.addAdditionalChargeGroup("Service")
        await("charge group") { runBlocking { repo.getAllAdditionalChargeGroups() }.size == 1 }
        val service = runBlocking { repo.getAllAdditionalChargeGroups().single() }
        vm.addAdditionalCharge(service.groupId, "SST", "PERCENT", 6.0)
        // SST is a 6.0 PERCENT charge. Linking its group to T1 and T2 gives two link rows.
        vm.setChargeGroupProducts(service.groupId, both)
        await("charge links") { runBlocking { fetchCloudProductAdditionalChargeLinks() }.size == 2 }
        assertEquals("SST", runBlocking { repo.getAdditionalChargeGroupsForProduct("T1") }.single().charges.single().name)
        // The push of the charge row itself is checked under a separate condition from the links.
        await("charge pushed") { runBlocking { SupabaseSync.fetchCloudAdditionalCharges() }.size == 1 }
    }

    @Test
    fun excelExportThenImportWithPreview() {
        val vm = inventory()
        runBlocking {
            repo.insertProduct(Product("O1", "Oil", sellingPrice = 8.9, unit = "kg", hasVariant = true))
            repo.saveVariants("O1", listOf(
                ProductVariant(productBarcode = "O1", variantName = "1kg", uom = "kg", qty = 1.0, price = 8.9),
                ProductVariant(productBarcode = "O1", variantName = "5kg", uom = "kg", qty = 5.0, price = 39.9, sortOrder = 1)))
            repo.insertProduct(Product("W1", "Water", sellingPrice = 2.5))
        }
        val file = Uri.fromFile(File(ctx.cacheDir, "inventory.xlsx"))
        vm.exportToExcel(ctx, file)
        // Two products are exported; the variants don't count toward that number.
        await("exported") { vm.uiState.value.message == "Exported 2 products" }

        vm.resetAll()
        await("wiped") { product("O1") == null }
        // After the wipe, W1 already exists locally with createdAt 1, which makes the incoming W1
        // a conflict.
        runBlocking { repo.insertProduct(Product("W1", "Old water", createdAt = 1L)) }
        vm.previewImport(ctx, file)
        await("preview") { vm.uiState.value.importPreview != null }
        val preview = vm.uiState.value.importPreview!!
        assertEquals(listOf("O1", "W1"), preview.incoming.map { it.barcode })
        // Both rows are read from the file in order, and only W1 matches a local barcode.
        assertEquals(setOf("W1"), preview.conflicting.keys)

        vm.executeImport(preview.incoming, emptyList(), preview.variantsByBarcode)
        await("imported") { vm.uiState.value.importMessage == "Imported 2 products" }
        assertEquals(true, product("O1")?.hasVariant)
        assertEquals(listOf("1kg", "5kg"), runBlocking { repo.getVariantsByProduct("O1") }.map { it.variantName })
        // The existing W1's creation time survives the import, in both the local row and the cloud
        // row.
        assertEquals(1L, product("W1")?.createdAt)
        assertEquals(1L, cloudProducts()["W1"]?.createdAt)
        // A finished import clears the preview.
        assertNull(vm.uiState.value.importPreview)
    }

    @Test
    fun cloudImportPromptAndTwoWayProductSync() {
        // The product exists only in the cloud, so the view model is expected to offer an import.
        runBlocking { SupabaseSync.pushProducts(listOf(Product("C1", "Cloud bun", category = "Bakery"))) }
        val vm = inventory()
        vm.checkCloudProducts()
        await("prompt") { vm.cloudImportState.value is CloudImportState.Available }
        // The cloud products span one category, Bakery.
        assertEquals(1, (vm.cloudImportState.value as CloudImportState.Available).categoryCount)
        vm.runCloudImport()
        await("imported") { vm.uiState.value.message == "Imported 1 products from cloud" }
        assertEquals("Cloud bun", product("C1")?.productName)
        // Once the import has run, the prompt state returns to Idle.
        assertEquals(CloudImportState.Idle, vm.cloudImportState.value)

        // Newer on each side: the cloud's edit comes down, the local product goes up.
        val now = System.currentTimeMillis()
        runBlocking {
            SupabaseSync.pushProducts(listOf(Product("C1", "Cloud bun v2", updatedAt = now + 60_000)))
            repo.insertProduct(Product("L1", "Local kuih", updatedAt = now + 60_000))
        }
        vm.syncAllProducts(null)
        // Waits for a Synced message and for the syncing flag to clear, so both directions have
        // finished.
        await("synced") { vm.uiState.value.syncMessage?.startsWith("Synced") == true && !vm.uiState.value.isSyncing }
        assertEquals("Cloud bun v2", product("C1")?.productName)
        assertEquals("Local kuih", cloudProducts()["L1"]?.productName)
    }
}
