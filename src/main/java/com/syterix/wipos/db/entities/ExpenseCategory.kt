/*
 * Room row for the expense_categories table, also serializable with kotlinx.serialization; the
 * caller supplies the string key and nothing generates it.
 */
package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    tableName = "expense_categories"
)
/**
 * defaultValue only sets the SQL column default, while the Kotlin constructor defaults apply when
 * objects are built in code.
 */
data class ExpenseCategory(
    @PrimaryKey @ColumnInfo(name = "category_id") val categoryId: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true,
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
