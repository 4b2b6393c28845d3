package com.syterix.wipos.commission

import com.syterix.wipos.db.entities.CommissionRule

object CommissionEngine {

    /** Per-line input gathered from cart / sale detail. */
    data class LineInput(
        val employeeId: String?,      // selling employee on the line; null → no commission
        val barcode: String,
        val categoryId: String?,
        val grossAmount: Double,
        val netAmount: Double         // after apportioned bill discount
    )

    /** Resolved commission for one line. */
    data class Spec(
        val employeeId: String,
        val percent: Double,
        val basis: String,            // LINE_GROSS | LINE_NET
        val baseAmount: Double
    ) {
        /**
         * Example: base 200 at 5 percent gives 10.
         */
        val commissionAmount: Double get() = baseAmount * percent / 100.0
    }

    /**
     * Rule-precedence resolution. The employee is the line's own `employeeId`.
     * Within that employee, apply EMPLOYEE_PRODUCT > EMPLOYEE_CATEGORY > employee default > none.
     * Returns null if no employee or no rule/default resolves a positive %, or the base is not positive.
     */
    fun resolve(line: LineInput, ctx: Context): Spec? {
        val emp = line.employeeId ?: return null
        val rules = ctx.activeRules.filter { it.isActive && it.employeeId == emp }

        val percent: Double
        val basis: String
        // A rule with a null or empty barcode never matches, not even a line with an empty
        // barcode. Among duplicates, the first in list order wins.
        val productRule = rules.firstOrNull { it.scope == "EMPLOYEE_PRODUCT" && it.barcode.isNullOrEmpty().not() && it.barcode == line.barcode }
        val categoryRule = rules.firstOrNull { it.scope == "EMPLOYEE_CATEGORY" && it.categoryId.isNullOrEmpty().not() && it.categoryId == line.categoryId }
        when {
            productRule != null -> { percent = productRule.percent; basis = productRule.basis }
            categoryRule != null -> { percent = categoryRule.percent; basis = categoryRule.basis }
            else -> { percent = ctx.employeeDefaultPercent[emp] ?: 0.0; basis = "LINE_NET" }   // default = % of the net (discounted) line amount
        }
        // A matching rule at 0% yields null here. It does not fall through to the category rule or
        // the default.
        if (percent <= 0.0) return null
        // Any basis other than LINE_GROSS, including unknown values, uses the net amount.
        val base = if (basis == "LINE_GROSS") line.grossAmount else line.netAmount
        if (base <= 0.0) return null
        return Spec(emp, percent, basis, base)
    }

    /**
     * Apportion the bill-level discount across lines proportionally by gross.
     * Returns a discount amount per line (same order).
     */
    fun allocateBillDiscount(lineGrossAmounts: List<Double>, billDiscount: Double): List<Double> {
        val totalGross = lineGrossAmounts.sum()
        // Example: discount 30 over gross [100, 200] gives [10, 20]. A non-positive discount or
        // total gives all zeros, and shares are not rounded.
        if (billDiscount <= 0.0 || totalGross <= 0.0) return lineGrossAmounts.map { 0.0 }
        return lineGrossAmounts.map { g -> billDiscount * (g / totalGross) }
    }

    /** Mapped batch resolve. */
    fun resolveAll(lines: List<LineInput>, ctx: Context): List<Spec?> = lines.map { resolve(it, ctx) }

    /** Pre-loaded context for resolution. */
    data class Context(
        val employeeDefaultPercent: Map<String, Double>,   // employeeId → default %
        val activeRules: List<CommissionRule>
    )
}
