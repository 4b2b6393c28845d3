package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.ExpenseCategory
import java.util.UUID

internal suspend fun WiPosRepository.saveExpenseCategory(id: String?, name: String): ExpenseCategory {
    // No lookup is done, and every save resets syncedToCloud to 0.
    val row = ExpenseCategory(categoryId = id ?: UUID.randomUUID().toString(), name = name, syncedToCloud = 0)
    expenseCategoryDao.upsert(row)
    return row
}
