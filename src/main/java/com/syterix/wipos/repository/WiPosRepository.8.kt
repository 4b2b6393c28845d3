package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.CustomerTagDao
import com.syterix.wipos.db.dao.DiscountRuleDao
import com.syterix.wipos.db.dao.ExpenseCategoryDao
import com.syterix.wipos.db.dao.ExpenseDao
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.ExpenseCategory
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

// Repository calls for customer tags, discount rules and expenses; their
// database work runs on the IO dispatcher.
class WiPosRepository(
    private val discountRuleDao: DiscountRuleDao,
    private val customerTagDao: CustomerTagDao,
    private val expenseDao: ExpenseDao,
    private val expenseCategoryDao: ExpenseCategoryDao,
) {

    // ── Customer Tags ─────────────────────────────────────────────────────────────────

    suspend fun getUnsyncedCustomerTags(): List<CustomerTag> = withContext(Dispatchers.IO) {
        customerTagDao.getUnsyncedTags()
    }

    suspend fun markCustomerTagSynced(tagId: String): Unit = withContext(Dispatchers.IO) {
        customerTagDao.markTagSynced(tagId)
    }

    suspend fun getUnsyncedCustomerTagLinks(): List<CustomerTagMap> = withContext(Dispatchers.IO) {
        customerTagDao.getUnsyncedLinks()
    }

    /**
     * A link is identified by the phone and tag pair, not by a single id.
     */
    suspend fun markCustomerTagLinkSynced(phone: String, tagId: String): Unit = withContext(Dispatchers.IO) {
        customerTagDao.markLinkSynced(phone, tagId)
    }

    // ── Discount Rules ─────────────────────────────────────────────────────────────────

    suspend fun getUnsyncedDiscountRules(): List<DiscountRule> = withContext(Dispatchers.IO) {
        discountRuleDao.getUnsynced()
    }

    suspend fun markDiscountRuleSynced(ruleId: String): Unit = withContext(Dispatchers.IO) {
        discountRuleDao.markSynced(ruleId)
    }

    // ── Expenses & Categories ─────────────────────────────────────────────────────────────────

    fun observeExpenses(): Flow<List<Expense>> = expenseDao.observeAll().flowOn(Dispatchers.IO)

    /**
     * flowOn moves only the upstream query to IO; collectors keep their own context.
     */
    fun observeExpenseCategories(): Flow<List<ExpenseCategory>> =
        expenseCategoryDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getExpenseById(id: String): Expense? = withContext(Dispatchers.IO) {
        expenseDao.getById(id)
    }

    suspend fun getMonthlyExpenseTemplates(): List<Expense> = withContext(Dispatchers.IO) {
        expenseDao.getMonthlyTemplates()
    }

    suspend fun saveExpense(
        id: String?,
        categoryId: String,
        amount: Double,
        note: String,
        incurredOn: String,
        recurrence: String,
        recurrenceDay: Int?,
        createdByEmployeeId: String,
    ): Expense = withContext(Dispatchers.IO) {
        // With no id, the lookup key is deterministic, so a repeat save overwrites instead of
        // duplicating: recurring expenses share one key per category (categoryId "rent" gives
        // "expense_demo_monthly_rent"), one-off ones one per date and category.
        val demoId = if (recurrence != ExpenseRecurrenceType.NONE) {
            "expense_demo_monthly_$categoryId"
        } else {
            "expense_demo_${incurredOn}_$categoryId"
        }
        val resolvedId = id ?: "expense_${java.util.UUID.randomUUID()}"
        // A row found here keeps its id, tenant, store and creator; only its editable fields
        // change. A given id with no row is inserted under that id.
        val existing = if (id != null) expenseDao.getById(id) else expenseDao.getById(demoId)

        // Every save resets the status to NOT_SYNCED, so the row is queued for sync again even if
        // nothing changed.
        val entity = Expense(
            expenseId = existing?.expenseId ?: resolvedId,
            tenantId = existing?.tenantId ?: "demo-tenant-123",
            storeId = existing?.storeId ?: "demo-store-123",
            categoryId = categoryId,
            amount = amount,
            note = note,
            incurredOn = incurredOn,
            recurrence = recurrence,
            recurrenceDay = recurrenceDay,
            createdByEmployeeId = existing?.createdByEmployeeId ?: createdByEmployeeId,
            updatedAt = clock.instant().truncatedTo(ChronoUnit.SECONDS),
            syncStatus = SyncStatus.NOT_SYNCED
        )
        expenseDao.upsert(entity)
        // Returns the entity as built, without reading it back from the database.
        entity
    }

    suspend fun deleteExpense(id: String): Unit = withContext(Dispatchers.IO) {
        expenseDao.deleteById(id)
    }

    suspend fun saveExpenseCategory(id: String?, name: String): ExpenseCategory =
        withContext(Dispatchers.IO) {
        // Only spaces become underscores, so "Office Supplies" maps to
        // "expense_category_demo_office_supplies"; names differing only in case share one key.
        val demoId = "expense_category_demo_${name.lowercase().replace(" ", "_")}"
        val resolvedId = id ?: "expense_category_${java.util.UUID.randomUUID()}"
        val existing = if (id != null) expenseCategoryDao.getById(id) else expenseCategoryDao.getById(demoId)

        val entity = ExpenseCategory(
            categoryId = existing?.categoryId ?: resolvedId,
            tenantId = existing?.tenantId ?: "demo-tenant-123",
            storeId = existing?.storeId ?: "demo-store-123",
            name = name,
            updatedAt = clock.instant().truncatedTo(ChronoUnit.SECONDS),
            syncStatus = SyncStatus.NOT_SYNCED
        )
        expenseCategoryDao.upsert(entity)
        entity
    }

    suspend fun deleteExpenseCategory(id: String): Unit = withContext(Dispatchers.IO) {
        expenseCategoryDao.deleteById(id)
    }

}
