package com.syterix.wipos.commission

import com.syterix.wipos.db.entities.DiscountRule

/**
 * Pure scoring of BILL-level [DiscountRule]s for a cart. No DB, no Android
 * types — the caller supplies resolved tag names so locked labels read human-friendly.
 *
 * `nowMs` gates the date window (`startsAt..endsAt`).
 */
object DiscountRuleEngine {

    /** Amount to subtract for [rule] against a pre-discount [subtotal]: PERCENT of subtotal
     *  or a fixed value; clamped to `0..subtotal`. */
    fun amountFor(rule: DiscountRule, subtotal: Double): Double = when (rule.discountType) {
        "PERCENT" -> (rule.value * subtotal / 100.0).coerceIn(0.0, subtotal)
        else -> rule.value.coerceIn(0.0, subtotal)
    }

    /**
     * Evaluate the active BILL rules for this cart. Only `isActive && appliesTo == BILL` are
     * scored. Returned list is sorted by name, case-insensitive.
     *
     * @param customerTagIds tag ids the attached customer carries.
     * @param tagNameById id→name map for friendly tag-lock labels.
     */
    fun evaluate(
        rules: List<DiscountRule>,
        subtotal: Double,
        hasCustomer: Boolean,
        customerTagIds: Set<String>,
        tagNameById: Map<String, String>,
        nowMs: Long,
    ): List<Eval> {
        // Rules are sorted before mapping, so the output order is by lowercased name. Rules with
        // equal names keep their input order because sortedBy is stable.
        return rules
            .filter { it.isActive && it.appliesTo == "BILL" }
            .sortedBy { it.name.lowercase() }
            .map { rule ->
                val reason: String? = when {
                    // Only the first matching branch is reported, in this order: date window,
                    // customer, tag, then min spend. An expired rule with no customer attached
                    // reads "Expired".
                    rule.startsAt != null && nowMs < rule.startsAt -> "Not started yet"
                    // Both window bounds are inclusive: nowMs equal to startsAt or endsAt is still
                    // in the window.
                    rule.endsAt != null && nowMs > rule.endsAt -> "Expired"
                    rule.requireTagId != null && !hasCustomer -> "Attach a customer first"
                    rule.requireTagId != null &&
                        !customerTagIds.contains(rule.requireTagId) ->
                        "Requires tag: ${tagNameById[rule.requireTagId] ?: "?"}"
                    // The comparison is strict, so a subtotal exactly equal to minSpend unlocks
                    // the rule.
                    rule.minSpend != null && subtotal < rule.minSpend ->
                        "Min spend RM ${"%.2f".format(rule.minSpend)}"
                    else -> null
                }
                // The amount is filled in even for locked rules. PERCENT 10 on 50.00 gives 5.00,
                // and a fixed 80 on 50.00 clamps to 50.00.
                Eval(
                    rule = rule,
                    amount = amountFor(rule, subtotal),
                    selectable = reason == null,
                    lockReason = reason,
                )
            }
    }

    data class Eval(
        val rule: DiscountRule,
        val amount: Double,
        /** False → the rule is locked; [lockReason] says why. */
        val selectable: Boolean,
        val lockReason: String?,
    )
}
