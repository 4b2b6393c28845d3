package com.syterix.wipos.commission

import com.syterix.wipos.db.entities.CommissionRule
import com.syterix.wipos.db.entities.DiscountRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EnginesTest {

    private fun line(barcode: String = "P1", category: String? = "C1") =
        CommissionEngine.LineInput("E1", barcode, category, grossAmount = 100.0, netAmount = 80.0)

    @Test
    fun commissionPrefersProductRuleThenCategoryThenDefault() {
        val ctx = CommissionEngine.Context(
            employeeDefaultPercent = mapOf("E1" to 2.0),
            activeRules = listOf(
                CommissionRule("r1", "EMPLOYEE_CATEGORY", "E1", categoryId = "C1", percent = 5.0),
                CommissionRule("r2", "EMPLOYEE_PRODUCT", "E1", barcode = "P1", percent = 10.0, basis = "LINE_GROSS"),
            )
        )
        assertEquals(10.0, CommissionEngine.resolve(line(), ctx)!!.commissionAmount, 1e-9)
        assertEquals(4.0, CommissionEngine.resolve(line(barcode = "P2"), ctx)!!.commissionAmount, 1e-9)
        assertEquals(1.6, CommissionEngine.resolve(line(barcode = "P2", category = "C2"), ctx)!!.commissionAmount, 1e-9)
        assertNull(CommissionEngine.resolve(line().copy(employeeId = null), ctx))
        assertEquals(listOf(10.0, 20.0), CommissionEngine.allocateBillDiscount(listOf(100.0, 200.0), 30.0))
    }

    @Test
    fun discountRulesAreLockedUntilTheirConditionsHold() {
        val rules = listOf(
            DiscountRule("d1", "Members", value = 10.0, requireTagId = "vip"),
            DiscountRule("d2", "Big spend", discountType = "FIXED", value = 80.0, minSpend = 50.0),
            DiscountRule("d3", "Item only", appliesTo = "ITEM"),
        )
        val evals = DiscountRuleEngine.evaluate(rules, 50.0, hasCustomer = false, emptySet(), mapOf("vip" to "VIP"), nowMs = 0)
        assertEquals(listOf("Big spend", "Members"), evals.map { it.rule.name })
        assertEquals(50.0, evals[0].amount, 1e-9)
        assertEquals(true, evals[0].selectable)
        assertEquals("Attach a customer first", evals[1].lockReason)
        val withTag = DiscountRuleEngine.evaluate(rules, 50.0, hasCustomer = true, setOf("vip"), emptyMap(), nowMs = 0)
        assertEquals(5.0, withTag[1].amount, 1e-9)
        assertNull(withTag[1].lockReason)
    }
}
