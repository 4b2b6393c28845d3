/*
 * Exercises the point-of-sale cart through the view model: products and variants, quantity
 * changes, modifiers, discounts and rules, package groups, weighed items, staff and customers, and
 * held bills. Cart changes are asserted straight away. Anything loaded from the repository, such
 * as products, rules, packages, settings or held bills, is awaited first. The prices used follow
 * from the sums: Kopi (111) is 2.50, since 4 of them make 10.00.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.savePackage
import com.syterix.wipos.repository.savePackageOption
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosCartTest : PosTest() {

    /**
     * Waits until the product list holds this barcode and returns that product, so tests can use
     * products inserted just before.
     */
    private fun product(barcode: String) = await { watch(vm.products).value.firstOrNull { it.barcode == barcode } }

    @Test
    fun productsAndAVariantGoInQuantityChangesAndALineGoes() {
        runBlocking {
            repo.insertProduct(Product("333", "Milo", sellingPrice = 3.0, stockBalance = 100.0, hasVariant = true))
            repo.saveVariants("333", listOf(ProductVariant(productBarcode = "333", variantName = "Jug", uom = "jug", qty = 4.0, price = 10.0)))
        }
        vm.addToCart(product("111")); vm.addToCart(product("111")); vm.addToCart(product("222"))
        vm.addToCart(product("333"))
        // A product with variants isn't added directly. It opens the picker, and the chosen Jug
        // goes in as the line.
        vm.addVariantToCart(await { vm.uiState.value.pendingVariantList.firstOrNull() })
        assertEquals(listOf("Kopi" to 2.0, "Roti" to 1.0, "Milo" to 1.0), cart.map { it.productName to it.qty })
        // The variant line carries its pack size and its own price, not Milo's 3.00.
        assertEquals(listOf("Jug", 4.0, 10.0), cart[2].run { listOf(variantName, variantQty, unitPrice) })
        vm.updateQuantity(cart[0].lineId, 3.0)
        vm.removeFromCart(cart[1].lineId)
        // Three Kopi at 2.50 make 7.50, Roti was removed, and the Jug adds 10.00.
        assertEquals(7.5 + 10.0, vm.uiState.value.subtotal, 1e-9)
        // Adding the variant closes the picker.
        assertNull(vm.uiState.value.pendingVariantProduct)
    }

    @Test
    fun aPlainTapOrPickAfterALineWithAModifierStartsALineOfItsOwn() {
        runBlocking {
            repo.insertProduct(Product("333", "Milo", sellingPrice = 3.0, stockBalance = 100.0, hasVariant = true))
            repo.saveVariants("333", listOf(ProductVariant(productBarcode = "333", variantName = "Jug", uom = "jug", qty = 4.0, price = 10.0)))
        }
        val kopi = product("111")
        val less = Modifier(groupId = 1, name = "Less sugar", priceAdd = 0.5)
        vm.addItemWithCharges(kopi, null, listOf(less), emptyList(), 1.0, kopi.price, "", null, false)
        vm.addToCart(kopi)
        vm.addToCart(product("333"))
        val jug = await { vm.uiState.value.pendingVariantList.firstOrNull() }
        vm.addItemWithCharges(product("333"), jug, listOf(less), emptyList(), 1.0, jug.price, "", null, false)
        vm.addVariantToCart(jug)
        assertEquals(listOf(1.0, 1.0, 1.0, 1.0), cart.map { it.qty })
        // The four lines are Kopi with Less sugar (3.00), plain Kopi (2.50), Jug with Less sugar
        // (10.50) and plain Jug (10.00). None of them merged.
        assertEquals(3.0 + 2.5 + 10.5 + 10.0, vm.uiState.value.subtotal, 1e-9)
    }

    @Test
    fun lineAndBillDiscountsAndAnActiveRule() {
        runBlocking {
            repo.upsertDiscountRulesFromCloud(listOf(
                DiscountRule("r1", "Member 10%", value = 10.0),
                DiscountRule("r2", "Big spender", value = 20.0, minSpend = 100.0),
                DiscountRule("r3", "Old promo", isActive = false),
            ))
        }
        vm.addToCartByProduct(product("111"), 4.0) // 10.00
        vm.updateCartItem(cart[0].lineId, 4.0, 0.0, 10.0, "Staff", null, emptySet(), "", 0.0)
        // The line discount takes the 10.00 line down to 9.00.
        assertEquals(9.0, vm.uiState.value.subtotal, 1e-9)
        vm.applyBillDiscount(2.0, "Promo")
        // The bill discount comes off after that: 9.00 - 2.00 = 7.00.
        assertEquals(7.0, vm.uiState.value.total, 1e-9)

        // The inactive r3 is left out, so two rules are expected.
        val rules = await { watch(vm.discountRules).value.takeIf { it.size == 2 } }
        vm.applyDiscountRule(rules.first { it.ruleId == "r2" })
        // r2 is refused because the 9.00 subtotal is under its 100.00 minimum spend.
        assertEquals("Min spend RM 100.00", awaitEvent<PosEvent.ShowMessage>().message)
        vm.applyDiscountRule(rules.first { it.ruleId == "r1" })
        // r1's 10% of 9.00 gives 0.90. It replaces the manual bill discount and records the rule's
        // name and id.
        with(vm.uiState.value) { assertEquals(listOf(0.9, "Member 10%", "r1"), listOf(discountAmount, discountDesc, discountRuleId)) }
    }

    @Test
    fun packageOptionAddsItsLinesAsOneGroup() {
        runBlocking {
            val pkg = repo.savePackage(null, "Sarapan", "", null, true)
            repo.savePackageOption(null, pkg.packageId, "Set A", 3.0, true, listOf("111" to 1.0, "222" to 2.0))
        }
        val pkg = await { watch(vm.packages).value.firstOrNull() }
        vm.addPackageOptionToCart(pkg, pkg.options.single())
        await { cart.takeIf { it.size == 2 } }
        assertEquals(listOf("111" to 1.0, "222" to 2.0), cart.map { it.barcode to it.qty })
        // The subtotal is the option's 3.00 price.
        assertEquals(3.0, vm.uiState.value.subtotal, 1e-9)
        val group = cart[0].packageGroupId!!
        vm.updatePackageGroupQty(group, 2.0)
        // Doubling the group scales every line, 1 to 2 and 2 to 4, and takes the subtotal to 6.00.
        assertEquals(listOf(2.0, 4.0, 6.0), listOf(cart[0].qty, cart[1].qty, vm.uiState.value.subtotal))
        vm.removePackageGroup(group)
        // Removing the group takes both of its lines at once.
        assertEquals(0, cart.size)
    }

    @Test
    fun weighedItemAndScaleLabel() {
        runBlocking {
            repo.insertProduct(Product("12345", "Udang", sellingPrice = 30.0, sellByWeight = true, useScaleBarcode = true))
            repo.insertProduct(Product("333", "Milo", sellingPrice = 3.0, stockBalance = 100.0, hasVariant = true))
            SettingsRepository(ctx).save(AppSettings(scaleBarcodeEnabled = true, scaleValueType = "WEIGHT", scaleValueDecimals = 3))
        }
        val udang = product("12345")
        vm.addToCartByProduct(udang, 0.75)
        vm.addToCartByProduct(udang, 0.5) // each weighing keeps its own line
        // The scale settings were saved through the repository, so the scan waits until the view
        // model has loaded them.
        await { vm.settings.value.takeIf { it.scaleBarcodeEnabled } }
        vm.onBarcodeScanned("0212345012505") // item 12345, 1.250 kg
        await { cart.takeIf { it.size == 3 } }
        assertEquals(listOf(0.75, 0.5, 1.25), cart.map { it.qty })
        // 2.5 kg in all at 30.00 gives 75.00.
        assertEquals((0.75 + 0.5 + 1.25) * 30.0, vm.uiState.value.subtotal, 1e-9)
        // A scanned product with variants opens the picker at its selling price.
        vm.onBarcodeScanned("333")
        assertEquals(3.0, await { vm.uiState.value.pendingVariantProduct }.price, 1e-9)
    }

    @Test
    fun staffAndCustomerOnTheBill() {
        vm.addToCart(product("111")); vm.addToCart(product("222"))
        vm.assignStaffToBill("E1")
        vm.assignStaffToLine(cart[1].lineId, "E2")
        vm.quickAddCustomer("Ali", "0123")
        await { vm.uiState.value.takeIf { it.customerPhone == "0123" } }
        // Two staff, E1 on the bill and E2 on one line, give a staff count of 2.
        with(vm.uiState.value) { assertEquals(listOf("E1", "E2", 2, "Ali"), listOf(primaryEmployeeId, cartItems[1].employeeId, staffCount, customerName)) }
        // Quick add also stores the customer in the repository.
        assertEquals("Ali", runBlocking { repo.getCustomer("0123") }!!.name)
        vm.clearCustomer()
        assertEquals("", vm.uiState.value.customerPhone)
    }

    @Test
    fun holdRecallAndVoidHeldBills() {
        val held = watch(vm.heldBillsUi)
        vm.addToCartByProduct(product("111"), 2.0)
        vm.setCustomer("Ali", "0123")
        vm.holdBill("Ali", "table 3")
        await { held.value.takeIf { it.size == 1 } }
        vm.addToCart(product("222"))
        vm.holdBill("Siti")
        val bills = await { held.value.takeIf { it.size == 2 } }
        // Holding a bill clears the cart for the next one.
        assertEquals(0, cart.size)
        val ali = bills.first { it.customerName == "Ali" }
        // Ali's bill has one line of two Kopi: 2 × 2.50 = 5.00.
        assertEquals(listOf(1, 5.0), listOf(ali.itemCount, ali.total))
        vm.recallBill(ali.invoiceId)
        await { cart.takeIf { it.isNotEmpty() } }
        // Recall restores the line, the customer and the remark given when the bill was held.
        with(vm.uiState.value) { assertEquals(listOf("Kopi", 2.0, "Ali", "table 3"), listOf(cartItems[0].productName, cartItems[0].qty, customerName, billRemark)) }
        vm.voidHeldBill(bills.first { it.customerName == "Siti" }.invoiceId)
        // Voiding Siti's bill leaves no held bills, since Ali's was already recalled.
        await { held.value.takeIf { it.isEmpty() } }
    }
}
