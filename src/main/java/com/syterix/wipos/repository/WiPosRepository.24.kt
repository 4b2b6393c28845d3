package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CategoryDao
import com.syterix.wipos.db.dao.PackageDao
import com.syterix.wipos.db.dao.PackageOptionDao
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Every suspend function here switches to Dispatchers.IO, so callers may invoke them from the main
 * thread. observeAllCategories runs its upstream on IO through flowOn.
 */
class WiPosRepository(
    private val db: WiPosDatabase,
    private val packageDao: PackageDao,
    private val packageOptionDao: PackageOptionDao,
    private val categoryDao: CategoryDao
) {

    // ── Packages ───────────────────────────────────────────────────────────────

    suspend fun deletePackage(packageId: String): Unit = withContext(Dispatchers.IO) {
        packageDao.deleteById(packageId)
    }

    // ── Package Options ────────────────────────────────────────────────────────

    /** Returns the saved PackageOption. */
    suspend fun savePackageOption(
        optionId: String?,
        packageId: String,
        name: String,
        price: Double,
        isActive: Boolean,
        items: List<Pair<String, Double>>
    ): PackageOption = withContext(Dispatchers.IO) {
        writePackageOption(optionId, packageId, name, price, isActive, items)
    }

    suspend fun deletePackageOption(optionId: String): Unit = withContext(Dispatchers.IO) {
        packageOptionDao.deleteById(optionId)
    }

    // ── Packages (sync helpers) ────────────────────────────────────────────────

    /** Packages with local changes that are not yet synced. */
    suspend fun getUnsyncedPackages(): List<PackageBundle> = withContext(Dispatchers.IO) {
        packageDao.getUnsynced()
    }

    suspend fun markPackageSynced(packageId: String): Unit = withContext(Dispatchers.IO) {
        packageDao.markSynced(packageId)
    }

    /**
     * Merges packages from the cloud into Room, skipping those with unsynced local edits.
     * Keyed on packageId.
     */
    suspend fun upsertPackagesFromCloud(packages: List<PackageBundle>): Unit = withContext(Dispatchers.IO) {
        // Ids with local edits not yet synced. Cloud rows with these ids are dropped so a pull
        // never overwrites pending local changes. For example, pending {A} and incoming A, B means
        // only B is upserted.
        val dirty = packageDao.getUnsynced().map { it.packageId }.toSet()
        val clean = packages.filter { it.packageId !in dirty }
        // If the input is empty or every id is pending, no DAO write is made.
        if (clean.isNotEmpty()) packageDao.upsertAll(clean)
    }

    // ── Categories ─────────────────────────────────────────────────────────────

    fun observeAllCategories(): Flow<List<Category>> =
        categoryDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getCategoryProductCount(name: String): Int = withContext(Dispatchers.IO) {
        categoryDao.getProductCountForCategory(name)
    }

    suspend fun ensureCategoryExists(name: String): Unit = withContext(Dispatchers.IO) {
        insertCategoryIfMissing(name)
    }

    /** Saves a category by id and returns the saved [Category]. */
    suspend fun saveCategory(
        categoryId: String,
        name: String,
        imageUrl: String,
        isActive: Boolean,
    ): Category = withContext(Dispatchers.IO) {
        writeCategory(categoryId, name, imageUrl, isActive)
    }

    /** Renames a category from [oldName] to [newName] inside a single database transaction. */
    suspend fun renameCategoryEverywhere(
        categoryId: String,
        oldName: String,
        newName: String,
    ): Category = withContext(Dispatchers.IO) {
        // All writes of the rename commit together, or roll back together if one fails.
        db.withTransaction {
            applyCategoryRename(oldName, newName, categoryId)
        }
    }

    /** Only removes the row when no products use [name]; returns false if blocked. */
    suspend fun deleteCategory(categoryId: String, name: String): Boolean = withContext(Dispatchers.IO) {
        // Products are counted by category name, not id. Any match returns false and leaves the
        // row in place.
        if (categoryDao.getProductCountForCategory(name) > 0) return@withContext false
        categoryDao.deleteById(categoryId)
        true
    }

}
