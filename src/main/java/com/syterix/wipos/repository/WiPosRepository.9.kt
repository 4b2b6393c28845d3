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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each method is a single DAO call, so callers get no combined operation across tables from this
 * class.
 */
class WiPosRepository(
    // DAOs
    private val expenseDao: ExpenseDao,
    private val expenseCategoryDao: ExpenseCategoryDao,
    private val discountRuleDao: DiscountRuleDao,
    private val customerTagDao: CustomerTagDao,
) {

    // Syncing of expenses, expense categories, discount rules and customer tags
    // between the local database and the cloud, all on the IO dispatcher.
    suspend fun getUnsyncedExpenses(): List<Expense> = withContext(Dispatchers.IO) { expenseDao.getUnsynced() }
    suspend fun markExpenseSynced(id: String): Unit = withContext(Dispatchers.IO) { expenseDao.markSynced(id) }

    suspend fun getUnsyncedExpenseCategories(): List<ExpenseCategory> = withContext(Dispatchers.IO) { expenseCategoryDao.getUnsynced() }
    suspend fun markExpenseCategorySynced(id: String): Unit = withContext(Dispatchers.IO) { expenseCategoryDao.markSynced(id) }

    /**
     * The whole cloud batch goes to the DAO in one call; an empty list is passed through
     * unchanged.
     */
    suspend fun upsertExpensesFromCloud(rows: List<Expense>): Unit = withContext(Dispatchers.IO) {
        expenseDao.upsertAll(rows)
    }
    suspend fun upsertExpenseCategoriesFromCloud(rows: List<ExpenseCategory>): Unit = withContext(Dispatchers.IO) {
        expenseCategoryDao.upsertAll(rows)
    }

    suspend fun upsertDiscountRulesFromCloud(rules: List<DiscountRule>): Unit = withContext(Dispatchers.IO) {
        discountRuleDao.upsertAll(rules)
    }

    suspend fun upsertCustomerTagsFromCloud(tags: List<CustomerTag>): Unit = withContext(Dispatchers.IO) {
        customerTagDao.upsertTags(tags)
    }
    /**
     * Tags and tag links are written by separate calls, so any order between them is up to the
     * caller.
     */
    suspend fun upsertCustomerTagMapFromCloud(links: List<CustomerTagMap>): Unit = withContext(Dispatchers.IO) {
        customerTagDao.upsertLinks(links)
    }

}
