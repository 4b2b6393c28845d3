package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.ExpenseCategory
import java.util.UUID

internal suspend fun WiPosRepository.saveExpenseCategory(id: String?, name: String): ExpenseCategory {
    // No lookup is done, and every save resets syncState to 0.
    val row = ExpenseCategory(id = id ?: UUID.randomUUID().toString(), name = name, syncState = 0)
    expenseCategoryDao.upsert(row)
    return row
}
