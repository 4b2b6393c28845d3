package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * A recorded expense. [recurrence] is `'ONCE'` unless the expense repeats, in which
 * case [recurrenceDay] may hold the day it repeats on.
 *
 * [incurredOn] is when the expense occurred; [createdAt] is when it was entered.
 */
@Serializable
@Entity(
    tableName = "expenses",
    indices = [
        Index(value = ["incurred_on"]),
        Index(value = ["category_id"])
    ]
)
data class Expense(
    @PrimaryKey @ColumnInfo(name = "expense_id") val expenseId: String,
    @ColumnInfo(name = "category_id") val categoryId: String? = null,
    @ColumnInfo(name = "amount") val amount: Double = 0.0,
    @ColumnInfo(name = "note", defaultValue = "''") val note: String = "",
    @ColumnInfo(name = "incurred_on") val incurredOn: String,
    @ColumnInfo(name = "recurrence", defaultValue = "'ONCE'") val recurrence: String = "ONCE",
    @ColumnInfo(name = "recurrence_day") val recurrenceDay: Int? = null,
    @ColumnInfo(name = "created_by_employee_id") val createdByEmployeeId: String? = null,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "synced_to_cloud", defaultValue = "0") val syncedToCloud: Int = 0
)
