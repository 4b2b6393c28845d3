package com.syterix.wipos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The caller supplies the string key; updatedAt defaults to creation time in epoch milliseconds.
 */
@Serializable
@Entity(tableName = "expense_categories")
data class ExpenseCategory(
    @PrimaryKey val categoryId: String,
    val name: String,
    val isActive: Boolean = true,
    val updatedAt: Long = System.currentTimeMillis(),
    val syncedToCloud: Int = 0
)
