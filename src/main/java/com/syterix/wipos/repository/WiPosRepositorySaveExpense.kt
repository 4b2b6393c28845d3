/*
 * Creates or edits an expense and upserts it through expenseDao. A null id gets a random UUID. An
 * edit keeps the stored createdAt, and keeps the stored creator when none is passed. updatedAt
 * always takes the current time.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Expense
import java.util.UUID

internal suspend fun WiPosRepository.saveExpense(
    id: String?,
    categoryId: String?,
    amount: Double,
    note: String,
    incurredOn: String,
    recurrence: String,
    recurrenceDay: Int?,
    createdByEmployeeId: String?,
): Expense {
    // An id with no stored row is saved as a new expense under that id.
    val existing = id?.let { expenseDao.getById(it) }
    // syncedToCloud is set back to 0 on every save, new or edited.
    val row = Expense(
        expenseId = id ?: UUID.randomUUID().toString(),
        categoryId = categoryId,
        amount = amount,
        note = note,
        incurredOn = incurredOn,
        recurrence = recurrence,
        recurrenceDay = recurrenceDay,
        createdByEmployeeId = createdByEmployeeId ?: existing?.createdByEmployeeId,
        createdAt = existing?.createdAt ?: System.currentTimeMillis(),
        updatedAt = System.currentTimeMillis(),
        syncedToCloud = 0,
    )
    expenseDao.upsert(row)
    return row
}
