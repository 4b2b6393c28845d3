package com.syterix.wipos.repository

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.CashMovementDao
import com.syterix.wipos.db.dao.CashMovementTotals
import com.syterix.wipos.db.dao.KioskSessionDao
import com.syterix.wipos.db.dao.ProductDao
import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.db.entities.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

// Kiosk session and product persistence operations, each run on the IO dispatcher.
class WiPosRepository(
    db: WiPosDatabase,
) {

    internal val productDao: ProductDao = db.productDao()
    private val kioskSessionDao: KioskSessionDao = db.kioskSessionDao()
    private val cashMovementDao: CashMovementDao = db.cashMovementDao()

    suspend fun getCashMovementTotals(sessionId: Long): CashMovementTotals = withContext(Dispatchers.IO) {
        cashMovementDao.getTotalsForSession(sessionId)
    }

    // ── Kiosk sessions ────────────────────────────────────────────────────────
    suspend fun openKioskSession(openedAt: Long, kioskName: String): Long =
        withContext(Dispatchers.IO) {
            // The returned Long is the insert result for the new session, which starts "OPEN" with
            // updatedAt equal to openedAt.
            kioskSessionDao.insert(
                KioskSession(openedAt = openedAt, kioskName = kioskName, status = "OPEN", updatedAt = openedAt)
            )
        }

    suspend fun closeKioskSession(
        sessionId: Long, closedAt: Long, cashTotal: Double, qrTotal: Double,
        cardTotal: Double, mykasihTotal: Double, txCount: Int, totalDiscount: Double,
    ): Unit = withContext(Dispatchers.IO) {
        kioskSessionDao.close(sessionId, closedAt, cashTotal, qrTotal, cardTotal, mykasihTotal, txCount, totalDiscount)
    }

    /**
     * flowOn moves only the upstream DAO work to IO; collectors keep their own context.
     */
    fun observeKioskSessionsForRange(from: Long, to: Long): Flow<List<KioskSession>> =
        kioskSessionDao.observeForRange(from, to).flowOn(Dispatchers.IO)

    suspend fun getUnsyncedKioskSessions(): List<KioskSession> = withContext(Dispatchers.IO) {
        kioskSessionDao.getUnsynced()
    }

    suspend fun markKioskSessionSynced(sessionId: Long): Unit = withContext(Dispatchers.IO) {
        kioskSessionDao.markSynced(sessionId)
    }
    // ── Products ──────────────────────────────────────────────────────────────
    suspend fun insertProduct(product: Product): Unit =
        withContext(Dispatchers.IO) {
            // If same barcode exists, update instead of inserting
            val existing = productDao.getProductByBarcode(product.barcode)
            if (existing != null) {
                productDao.updateProduct(product)
            } else {
                productDao.insertProduct(product)
            }
        }

    suspend fun upsertProduct(product: Product): Unit =
        withContext(Dispatchers.IO) { productDao.upsertProduct(product) }

    suspend fun upsertProducts(products: List<Product>): Unit =
        withContext(Dispatchers.IO) {
            val inserted = productDao.insertOrIgnoreProducts(products)
            // For products whose barcode already exists, update them instead
            val toUpdate = products.filterIndexed { i, _ -> inserted[i] == -1L }
            if (toUpdate.isNotEmpty()) productDao.updateProducts(toUpdate)
        }

    /**
     * Merge [products] into the local DB using a last-write-wins rule on [Product.updatedAt].
     *
     * For each incoming product:
     *   - If its barcode is unknown locally → insert.
     *   - If the local row has [Product.updatedAt] strictly less than the remote's →
     *     replace it with the remote state, keeping the local id.
     *   - Otherwise (local is newer or equal) → discard the remote version.
     *
     * Returns the list of incoming remote products that were dropped because
     * the local DB has them as newer.
     */
    suspend fun upsertProductsIfNewer(products: List<Product>): List<Product> =
        withContext(Dispatchers.IO) {
            val discarded = mutableListOf<Product>()
            val toInsert = mutableListOf<Product>()
            val toUpdate = mutableListOf<Product>()
            products.forEach { remote ->
                val local = productDao.getProductByBarcode(remote.barcode)
                when {
                    local == null -> toInsert.add(remote)
                    // Strictly older local rows are replaced, keeping the local id; equal
                    // timestamps keep the local row. For example, local 150 and remote 200 gives
                    // an update, while 150 and 150 discards the remote.
                    local.updatedAt < remote.updatedAt -> toUpdate.add(
                        remote.copy(id = local.id)
                    )
                    else -> discarded.add(remote)
                }
            }
            val inserted = productDao.insertOrIgnoreProducts(toInsert)
            // Any inserts that collided (barcode uniqueness) fall into the update bucket
            val collided = toInsert.filterIndexed { i, _ -> inserted[i] == -1L }
            // Skipped inserts are written as they arrive, without the timestamp check or the local
            // id that toUpdate entries get.
            if (collided.isNotEmpty()) productDao.updateProducts(collided)
            if (toUpdate.isNotEmpty()) productDao.updateProducts(toUpdate)
            // Only the remote products rejected by the timestamp rule are returned; skipped
            // inserts are not listed.
            discarded
        }

}
