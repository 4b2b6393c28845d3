/*
 * Drives the inventory back-office screens with the real InventoryViewModel over the
 * BackOfficeTest database. Most tests compose InventoryScreen through show, which reads the F&B
 * flag, premium state and free product limit from the stored licence. show can also swap in an
 * ActivityResultRegistry so file pickers answer at once. The tests cover adding, editing and
 * deactivating a product, the duplicate barcode check with a search active, reordering categories,
 * the free plan's product cap, an Excel export and re-import with a barcode conflict, and linking
 * charge and modifier groups to products. Every change is confirmed by reading the repository
 * back.
 */
package com.syterix.wipos.ui.inventory

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.util.isPremium
import com.syterix.wipos.viewmodel.InventoryViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventoryScreenTest : BackOfficeTest() {
    /**
     * With no registry given, the screen keeps the registry owner already provided by the host
     * activity.
     */
    private fun show(licence: LicenseState, vm: InventoryViewModel = vm(), registry: ActivityResultRegistry? = null) {
        compose.setContent {
            val owner = registry?.let { r -> object : ActivityResultRegistryOwner { override val activityResultRegistry = r } }
            // Providing the owner here makes any launcher the screen creates use the test registry
            // instead of the activity's.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides (owner ?: LocalActivityResultRegistryOwner.current!!)) {
                InventoryScreen(vm, {}, licence.fnbEnabled, licence.isPremium(), licence.freeProductLimit, {}, {}, {}, {}, false)
            }
        }
    }
    private fun product(barcode: String) = db { getProductByBarcode(barcode) }
    /**
     * Two Drinks products and one Food product, used where category-based linking or a fixed set
     * of barcodes matters.
     */
    private val drinksAndFood = listOf(Product("K1", "Kopi O", sellingPrice = 3.5, category = "Drinks"),
        Product("T1", "Teh", sellingPrice = 3.0, category = "Drinks"), Product("N1", "Nasi", category = "Food"))

    @Test
    fun addEditAndDeactivateAProduct() {
        db { saveCategory(null, "Drinks", null, true) }
        show(activate())
        compose.onNodeWithContentDescription("Add product").performClick()
        type("Product name *", "Kopi O"); type("Barcode *", "K1"); type("Price (RM) *", "3.50"); type("Unit *", "cup")
        click("Save")
        until { product("K1")?.sellingPrice == 3.5 }
        // Drinks is the only category and the form never picks one, yet the saved product lands in
        // it.
        assertEquals("Drinks", product("K1")!!.category)

        click("Kopi O")
        type("Price (RM) *", "4.20")
        click("Save")
        until { product("K1")?.sellingPrice == 4.2 }

        // The icon opens a confirmation whose button has the same text; the product is kept, only
        // marked inactive.
        compose.onNodeWithContentDescription("Deactivate").performClick()
        click("Deactivate")
        until { product("K1")?.isActive == false }
    }

    @Test
    fun aSearchHidesNoProductFromTheFormsVariantSaveOrBarcodeCheck() {
        db { insertProduct(Product("K1", "Kopi O", sellingPrice = 3.5)) }
        show(activate())
        // A search that matches nothing hides every product in the list. The saves and the barcode
        // check below must still see all products.
        type("Search products", "zzz")
        compose.onNodeWithContentDescription("Add product").performClick()
        type("Product name *", "Teh"); type("Barcode *", "T1"); type("Unit *", "cup")
        // This product has no base price; its only price is on its Large variant.
        tick("Has variants"); click("+ Add variant"); type("Variant name", "Large"); type("Price", "4")
        click("Save")
        until { db { getVariantsByProduct("T1") }.map { it.variantName } == listOf("Large") }

        compose.onNodeWithContentDescription("Add product").performClick()
        type("Product name *", "Milo"); type("Barcode *", "K1"); type("Price (RM) *", "4"); type("Unit *", "cup")
        click("Save")
        // K1 already exists even though the search hides it; the save is refused and the original
        // product is unchanged.
        until { shown("Barcode K1 already exists") }
        assertEquals("Kopi O", product("K1")!!.productName)
    }

    @Test
    fun addAndReorderCategories() {
        show(activate())
        click("Categories")
        // Reads category names in their stored order, so each check below also checks the order.
        val names = { db { observeAllCategories().first() }.map { it.name } }
        type("New category", "Drinks"); click("Add")
        until { names() == listOf("Drinks") }
        type("New category", "Food"); click("Add")
        until { names() == listOf("Drinks", "Food") }
        // Index 0 is the first row, Drinks; moving it down swaps it with Food.
        compose.onAllNodesWithContentDescription("Move down")[0].performClick()
        until { names() == listOf("Food", "Drinks") }
    }

    @Test
    fun theFreePlanStopsThe201stProduct() {
        // Exactly 200 active products, so the free plan is already full before the screen opens.
        db { upsertProducts((1..200).map { Product("P$it", "Item $it") }) }
        show(activate(premium = false))
        until { shown("200 of 200 products (free plan)") }
        compose.onNodeWithContentDescription("Add product").performClick()
        assertTrue(shown("Free plan limit reached (200 products)"))
        type("Product name *", "One more"); type("Barcode *", "P201"); type("Price (RM) *", "1"); type("Unit *", "pcs")
        // The form can be filled but not saved, and the database still has 200 products.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        assertEquals(200, db { countActiveProducts() })
    }

    @Test
    fun exportThenImportShowingTheBarcodeConflict() {
        db { upsertProducts(drinksAndFood.take(2)) }
        val file = Uri.fromFile(File(ctx.cacheDir, "inventory.xlsx"))
        // The file picker answers with the file at once.
        show(activate(), registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(file))
            }
        })
        compose.onNodeWithContentDescription("Excel options").performClick()
        click("Export to Excel")
        until { shown("Exported 2 products") }

        compose.onNodeWithContentDescription("Excel options").performClick()
        click("Import from Excel")
        until { shown("2 products found in file") }
        // Both exported barcodes are still in the database, so every row of the file conflicts.
        assertTrue(shown("2 will be SKIPPED — barcode already exists"))
        // Giving one row a new barcode leaves one conflict, so one product will be imported.
        compose.onAllNodesWithText("Change barcode")[0].performClick()
        type("New barcode", "K2")
        compose.onNodeWithContentDescription("Confirm").performClick()
        assertTrue(shown("1 will be imported"))
        click("Import 1")
        until { product("K2") != null }
        // Either of the two exported products may be the first row, so the test only requires one
        // of them.
        assertTrue(product("K2")!!.productName in setOf("Kopi O", "Teh"))
    }

    @Test
    fun chargeGroupAppliedToACategoryKeepsAPercentagesDecimals() {
        db { upsertProducts(drinksAndFood) }
        val vm = vm<InventoryViewModel>()
        compose.setContent {
            val groups by vm.allAdditionalChargeGroups.collectAsState()
            val products by vm.displayedProducts.collectAsState()
            val categories by vm.allCategories.collectAsState()
            val linked by vm.linkedChargeGroupProducts.collectAsState()
            AdditionalChargesScreen(groups, products, categories, linked, vm::addAdditionalChargeGroup,
                vm::updateAdditionalChargeGroup, vm::deleteAdditionalChargeGroup, vm::addAdditionalCharge,
                vm::updateAdditionalCharge, vm::deleteAdditionalCharge, vm::applyGlobalAdditionalChargeGroup, onBack = {})
        }
        compose.onNodeWithContentDescription("Add Charge Group").performClick()
        type("Group Name *", "Service"); click("Save")
        until { shown("Service") }
        click("Service")
        click("Add Charge")
        // Choosing % makes the charge a percentage; 7.5 then shows as 7.5% in the list.
        type("Choice Name *", "Service charge"); click("%")
        // The value field is the second text field on screen, after the choice name.
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("7.5")
        click("Save")
        until { shown("7.5%") }
        compose.onNodeWithContentDescription("Edit Charge").performClick()
        // The edit form shows the stored 7.5 as 7.50, so the decimal part is not lost when the
        // charge is reopened.
        field("7.50").assertExists()
        click("Cancel")

        compose.onNodeWithContentDescription("Link to products").performClick()
        click("Category")
        until { shown("2 products") }
        click("Apply")
        val groupId = db { getAllAdditionalChargeGroups() }.single().groupId
        // Linking by category lands on K1 and T1, the two Drinks products, and not on the Food
        // product.
        until { db { getBarcodesForAdditionalChargeGroup(groupId) }.toSet() == setOf("K1", "T1") }
    }

    @Test
    fun modifierGroupAppliedToChosenProducts() {
        db { upsertProducts(drinksAndFood); insertModifierGroup(ModifierGroup(name = "Sugar level")) }
        val vm = vm<InventoryViewModel>()
        compose.setContent {
            val products by vm.displayedProducts.collectAsState()
            val groups by vm.allModifierGroups.collectAsState()
            GlobalModifiersScreen(products, emptyList(), groups, vm::applyGlobalModifierGroup, onBack = {})
        }
        until { shown("Sugar level") }
        click("Sugar level")
        // Specific mode links only the products ticked next; the button counts them.
        click("Specific")
        click("Kopi O"); click("Teh")
        click("Apply to 2 products")
        // Kopi O and Teh each get one link; Nasi, which was not picked, gets none.
        until { listOf("K1", "T1", "N1").map { b -> db { getLinksForProduct(b) }.size } == listOf(1, 1, 0) }
    }
}
