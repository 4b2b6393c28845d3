/*
 * Keeps the local repository and the cloud store in step for customers, customer tags, tag links,
 * discount rules, expense categories and expenses. The run has two stages: each fetched cloud list
 * is merged into the repository, then every row the repository reports as unsynced is pushed. A
 * row is marked synced only when its batch push returns true, so failed batches are retried on a
 * later run. An empty list, fetched or local, skips its step entirely, with no repository or
 * network call.
 */
package com.syterix.wipos.sync

import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudCustomerTagMap
import com.syterix.wipos.supabase.fetchCloudCustomerTags
import com.syterix.wipos.supabase.fetchCloudCustomers
import com.syterix.wipos.supabase.pushCustomerTagLinks
import com.syterix.wipos.supabase.pushCustomerTags
import com.syterix.wipos.supabase.pushCustomers
import com.syterix.wipos.supabase.pushDiscountRules
import com.syterix.wipos.supabase.pushExpenseCategories
import com.syterix.wipos.supabase.pushExpenses
import com.syterix.wipos.util.AppLogger

/**
 * Two-way sync worker for customers, customer-tags, tag-links,
 * discount rules, expense categories and expenses (Satellites are skipped).
 *
 * Sync order per run:
 *   1. Pull cloud rows into local
 *   2. Push local-unsynced rows to the cloud
 */
object ServiceCatalogSync {

    private const val TAG = "ServiceCatalogSync"

    /**
     * Returns normally in every case, including failure, so callers cannot tell a skipped or
     * failed run from a successful one.
     */
    suspend fun run(repository: WiPosRepository) {
        if (SupabaseAuth.isSatellite()) return
        // Without a valid token the run is skipped quietly rather than attempting calls that would
        // fail.
        if (SupabaseAuth.validToken == null) return
        // One try covers every step, so an exception stops all later steps while keeping earlier
        // merges and marks.
        try {
            // ── 1. PULL cloud → local ─────────────────────────────────────────
            // Customers
            SupabaseSync.fetchCloudCustomers().takeIf { it.isNotEmpty() }
                ?.let { everything ->
                    val pushBack = repository.upsertCustomersFromCloud(everything)
                    // If local rows were newer, push them up so cloud is updated
                    val toPushUp = pushBack
                    // The upsert returns local customers judged newer than the cloud copy. The
                    // result of this push is not checked, and nothing is marked synced here.
                    if (toPushUp.isNotEmpty()) SupabaseSync.pushCustomers(toPushUp)
                }

            // Customer tags + links
            SupabaseSync.fetchCloudCustomerTags().takeIf { it.isNotEmpty() }
                ?.let { repository.upsertCustomerTagsFromCloud(it) }
            // Tags are merged before the tag map, the same order the push stage uses below.
            SupabaseSync.fetchCloudCustomerTagMap().takeIf { it.isNotEmpty() }
                ?.let { repository.upsertCustomerTagMapFromCloud(it) }

            // Discount rules
            SupabaseSync.fetchCloudDiscountRules().takeIf { it.isNotEmpty() }
                ?.let { repository.upsertDiscountRulesFromCloud(it) }

            // Expense categories + expenses
            SupabaseSync.fetchCloudExpenseCategories().takeIf { it.isNotEmpty() }
                ?.let { repository.upsertExpenseCategoriesFromCloud(it) }
            // Categories are merged before the expenses, matching the push order.
            SupabaseSync.fetchCloudExpenses().takeIf { it.isNotEmpty() }
                ?.let { repository.upsertExpensesFromCloud(it) }

            // ── 2. PUSH local-unsynced → cloud ────────────────────────────────
            repository.getUnsyncedCustomerTags().takeIf { it.isNotEmpty() }?.let { rows ->
                if (SupabaseSync.pushCustomerTags(rows))
                    // Marking happens only after the whole batch succeeds. On false, every row
                    // stays unsynced.
                    rows.forEach { repository.markCustomerTagSynced(it.tagId) }
            }
            repository.getUnsyncedCustomerTagLinks().takeIf { it.isNotEmpty() }?.let { rows ->
                if (SupabaseSync.pushCustomerTagLinks(rows))
                    // A link is keyed by the phone and tagId pair, not by a single id.
                    rows.forEach { repository.markCustomerTagLinkSynced(it.phone, it.tagId) }
            }
            repository.getUnsyncedDiscountRules().takeIf { it.isNotEmpty() }?.let { rows ->
                if (SupabaseSync.pushDiscountRules(rows))
                    rows.forEach { repository.markDiscountRuleSynced(it.ruleId) }
            }
            repository.getUnsyncedCustomers().takeIf { it.isNotEmpty() }?.let { rows ->
                if (SupabaseSync.pushCustomers(rows))
                    // Customers are keyed by phone when marked synced.
                    rows.forEach { repository.markCustomerSynced(it.phone) }
            }
            repository.getUnsyncedExpenseCategories().takeIf { it.isNotEmpty() }?.let { rows ->
                if (pushExpenseCategories(rows))
                    rows.forEach { repository.markExpenseCategorySynced(it.categoryId) }
            }
            repository.getUnsyncedExpenses().takeIf { it.isNotEmpty() }?.let { rows ->
                if (pushExpenses(rows))
                    rows.forEach { repository.markExpenseSynced(it.expenseId) }
            }
        } catch (e: Exception) {
            // Only the message is logged and the exception is swallowed, so the next run starts
            // again from the pull stage.
            AppLogger.w(TAG, "run failed: ${e.message}")
        }
    }
}
