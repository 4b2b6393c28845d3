package com.syterix.wipos.db.entities

import kotlinx.serialization.Serializable

/**
 * A recorded expense. [recurrence] is `'ONCE'` unless the expense repeats, in which
 * case [recurrenceDay] may hold the day it repeats on.
 *
 * [incurredOn] is when the expense occurred; [createdAt] is when it was entered.
 */
@Serializable
data class Expense(
    val expenseId: String,
    val categoryId: String? = null,
    val amount: Double = 0.0,
    val note: String = "",
    val incurredOn: String,
    val recurrence: String = "ONCE",
    val recurrenceDay: Int? = null,
    val createdByEmployeeId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
