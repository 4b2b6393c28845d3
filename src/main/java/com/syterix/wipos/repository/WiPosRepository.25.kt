package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WiPosRepository(private val db: WiPosDatabase) {

    companion object

    // ── DAOs ───────────────────────────────────────────────────────────────────

    internal val categoryDao           = db.categoryDao()
    internal val packageOptionDao      = db.packageOptionDao()
    private val packageOptionItemDao    = db.packageOptionItemDao()

    // ─────────────────────────────────────────────────────────────────────────
    // CATEGORIES
    // ─────────────────────────────────────────────────────────────────────────

    /** Reorder categories in a single transaction. */
    suspend fun reorderCategories(orderedIds: List<String>) = withContext(Dispatchers.IO) {
        db.withTransaction { categoryDao.reorder(orderedIds) }
    }

    /** Categories with local changes not yet pushed to the cloud. */
    suspend fun getUnsyncedCategories(): List<Category> =
        withContext(Dispatchers.IO) { categoryDao.getUnsynced() }

    suspend fun markCategorySynced(categoryId: String) =
        withContext(Dispatchers.IO) { categoryDao.markSynced(categoryId) }

    /**
     * Upsert cloud categories into local Room, preserving any pending local edits.
     * Rows that are still unsynced locally are skipped.
     */
    suspend fun upsertCategoriesFromCloud(categories: List<Category>) =
        withContext(Dispatchers.IO) {
            val dirtyIds = categoryDao.getUnsynced()              // pending-push rows
                .map { it.categoryId }
                .toSet()
            val toApply  = categories.filterNot { it.categoryId in dirtyIds }
            if (toApply.isNotEmpty()) categoryDao.upsertAll(toApply)
        }

    // ─────────────────────────────────────────────────────────────────────────
    // PACKAGE OPTIONS
    // ─────────────────────────────────────────────────────────────────────────

    /** Options with local changes not yet pushed to the cloud. */
    suspend fun getUnsyncedPackageOptions(): List<PackageOption> =
        withContext(Dispatchers.IO) { packageOptionDao.getUnsynced() }

    suspend fun markPackageOptionSynced(optionId: String) =
        withContext(Dispatchers.IO) { packageOptionDao.markSynced(optionId) }

    /**
     * Upsert package options from cloud. Skips rows with pending local edits.
     */
    suspend fun upsertPackageOptionsFromCloud(options: List<PackageOption>) =
        withContext(Dispatchers.IO) {
            val dirtyIds = packageOptionDao.getUnsynced()
                .map { it.optionId }
                .toSet()
            val toApply  = options.filterNot { it.optionId in dirtyIds }
            if (toApply.isNotEmpty()) packageOptionDao.upsertAll(toApply)
        }

    /**
     * Upsert package option items from cloud. Skips rows with pending local edits.
     */
    suspend fun upsertPackageOptionItemsFromCloud(items: List<PackageOptionItem>) =
        withContext(Dispatchers.IO) {
            val dirtyIds = packageOptionItemDao.getUnsynced()
                .map { it.itemId }
                .toSet()
            val toApply  = items.filterNot { it.itemId in dirtyIds }
            if (toApply.isNotEmpty()) packageOptionItemDao.upsertAll(toApply)
        }

}
