/*
 * Builds a package in the back office and gives it one priced option of two products, using real
 * PackageViewModel and InventoryViewModel instances. The composed content switches between the
 * package list and one package's options on the local open state, which holds the package id
 * chosen in the list. Each save goes through the view models, and the screens redraw from their
 * flows. The test ends by reading the stored option back: its price and the quantity of each
 * product barcode.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.viewmodel.InventoryViewModel
import com.syterix.wipos.viewmodel.PackageViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackageScreensTest : BackOfficeTest() {
    @Test
    fun aPackageWithAPricedOptionOfProducts() {
        activate()
        // Two products with barcodes K1 and T1; the option's items are keyed by these barcodes.
        db { upsertProducts(listOf(Product("K1", "Kopi O"), Product("T1", "Teh"))) }
        val packages = vm<PackageViewModel>()
        val inventory = vm<InventoryViewModel>()
        // Holds the id of the package whose options are shown; null shows the list.
        var open by mutableStateOf<String?>(null)
        // Wired as the shell wires PACKAGES and PACKAGE_OPTIONS (SavePackage, SaveOption).
        compose.setContent {
            val list by packages.allPackages.collectAsState()
            val products by inventory.displayedProducts.collectAsState()
            // Looked up in the latest list on each recomposition, so a saved option shows up
            // without reopening the package.
            val pwo = list.firstOrNull { it.pkg.packageId == open }
            // The fourth savePackage argument is always null from this list screen.
            if (pwo == null) PackageListScreen(list, { id, n, d, a -> packages.savePackage(id, n, d, null, a) },
                packages::deletePackage, { open = it }, onBack = {})
            else PackageOptionsScreen(pwo.pkg.name, pwo.options, products,
                { id, n, p, a, items -> packages.saveOption(id, pwo.pkg.packageId, n, p, a, items.map { it.key to it.value }) },
                packages::deleteOption, onBack = { open = null })
        }
        compose.onNodeWithContentDescription("Add").performClick()
        type("Name", "Breakfast set"); click("Save")
        until { shown("Breakfast set") }
        click("Breakfast set")

        compose.onNodeWithContentDescription("Add Option").performClick()
        type("Option name", "Kopi and Teh"); type("Price", "6.50")
        // The picker label counts the ticked products, 0 before any are picked.
        click("Pick items (0)")
        // After these taps Kopi O has quantity 2 and Teh 1, as the summary checked after Done
        // shows.
        tick("Kopi O"); compose.onNodeWithContentDescription("More").performClick(); tick("Teh")
        click("Done (2)")
        // Done (2) counts two distinct products, while the summary shows the quantity of each.
        until { shown("Kopi O × 2") && shown("Teh × 1") }
        click("Save")
        // The saved option shows its price as RM 6.50 and counts its two item lines.
        until { shown("RM 6.50") && shown("Active · 2 items") }
        val option = packages.allPackages.value.single().options.single()
        assertEquals(6.5, option.option.price, 0.0)
        // Quantities are stored as doubles per barcode: 2.0 for K1 and 1.0 for T1.
        assertEquals(mapOf("K1" to 2.0, "T1" to 1.0), option.items.associate { it.productBarcode to it.qty })
    }
}
