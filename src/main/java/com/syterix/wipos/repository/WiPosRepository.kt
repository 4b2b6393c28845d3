package com.syterix.wipos.repository

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.CashMovement
import com.syterix.wipos.db.entities.CounterSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/**
 * Every suspend call here switches to Dispatchers.IO, so callers can invoke these methods from the
 * main thread without blocking it.
 */
class WiPosRepository(private val db: WiPosDatabase) {

    companion object {
        /** ID of the default Cashier role. */
        const val DEFAULT_CASHIER_ROLE_ID = "sys-default-cashier"

        /** ID of the default Manager role. */
        const val DEFAULT_MANAGER_ROLE_ID = "sys-default-manager"
    }


    // ── DAOs ─────────────────────────────────────────────────────────────────────

    internal val productDao              = db.productDao()
    /**
     * Internal DAOs are reachable from elsewhere in the module; private ones are used only through
     * the methods of this class.
     */
    internal val productVariantDao       = db.productVariantDao()
    internal val salesMasterDao          = db.salesMasterDao()
    internal val salesItemDao            = db.salesItemDao()
    internal val salesPaymentDao         = db.salesPaymentDao()
    private val restockDao               = db.restockDao()
    private val counterSessionDao    = db.counterSessionDao()
    private val kioskSessionDao      = db.kioskSessionDao()
    private val fnbTableDao          = db.fnbTableDao()
    private val fnbOrderDao          = db.fnbOrderDao()
    private val fnbOrderItemDao      = db.fnbOrderItemDao()
    private val modifierGroupDao = db.modifierGroupDao()
    private val modifierDao = db.modifierDao()
    private val productModifierGroupDao = db.productModifierGroupDao()
    private val cashMovementDao = db.cashMovementDao()
    internal val roleDao                 = db.roleDao()
    internal val employeeDao             = db.employeeDao()
    internal val customerDao             = db.customerDao()
    internal val additionalChargeGroupDao = db.additionalChargeGroupDao()
    internal val additionalChargeDao     = db.additionalChargeDao()
    internal val productAdditionalChargeGroupDao = db.productAdditionalChargeGroupDao()
    internal val packageDao              = db.packageDao()
    internal val packageOptionDao        = db.packageOptionDao()
    internal val packageOptionItemDao    = db.packageOptionItemDao()
    internal val categoryDao             = db.categoryDao()
    private val hubIdempotencyDao        = db.hubIdempotencyDao()
    private val odsOrderDao              = db.odsOrderDao()
    private val commissionRuleDao        = db.commissionRuleDao()
    private val salesItemCommissionDao   = db.salesItemCommissionDao()
    private val discountRuleDao          = db.discountRuleDao()
    internal val customerTagDao          = db.customerTagDao()
    internal val expenseDao              = db.expenseDao()
    internal val expenseCategoryDao      = db.expenseCategoryDao()

    // ── Counter Sessions ──────────────────────────────────────────────────────────

    suspend fun openCounterSession(
        openedAt: Long,
        openingCash: Double,
        cashierName: String,
        terminalId: String = "",
        terminalName: String = "",
    ): Long = withContext(Dispatchers.IO) {
        // A new session starts as "OPEN", and its updatedAt equals openedAt. The Long returned
        // from insert is handed back to the caller as the session id.
        counterSessionDao.insert(
            CounterSession(
                openedAt    = openedAt,
                openingCash = openingCash,
                cashierName = cashierName,
                terminalId  = terminalId,
                terminalName = terminalName,
                status      = "OPEN",
                updatedAt   = openedAt,
            )
        )
    }

    suspend fun getCounterSession(sessionId: Long): CounterSession? = withContext(Dispatchers.IO) {
        counterSessionDao.getById(sessionId)
    }

    suspend fun closeCounterSession(
        sessionId: Long,
        closedAt: Long,
        closingCash: Double,
        cashTotal: Double,
        qrTotal: Double,
        cardTotal: Double,
        mykasihTotal: Double,
        txCount: Int,
        totalDiscount: Double,
        cashInTotal: Double  = 0.0,
        cashOutTotal: Double = 0.0,
        variance: Double,
    ): Unit = withContext(Dispatchers.IO) {
        // All the Double totals share one type, so named arguments keep them from being swapped
        // silently. cashInTotal and cashOutTotal default to 0.0, but variance has no default and
        // must always be passed.
        counterSessionDao.close(
            sessionId     = sessionId,
            closedAt      = closedAt,
            closingCash   = closingCash,
            cashTotal     = cashTotal,
            qrTotal       = qrTotal,
            cardTotal     = cardTotal,
            mykasihTotal  = mykasihTotal,
            txCount       = txCount,
            totalDiscount = totalDiscount,
            cashInTotal   = cashInTotal,
            cashOutTotal  = cashOutTotal,
            variance      = variance,
        )
    }

    /**
     * flowOn moves only the upstream query onto IO. Collectors still receive each emitted list on
     * their own context.
     */
    fun observeSessionsForRange(from: Long, to: Long): Flow<List<CounterSession>> =
        counterSessionDao.observeForRange(from, to).flowOn(Dispatchers.IO)

    /**
     * This pairs with markSessionSynced, which removes a session from this list one id at a time.
     */
    suspend fun getUnsyncedSessions(): List<CounterSession> = withContext(Dispatchers.IO) {
        counterSessionDao.getUnsynced()
    }

    suspend fun markSessionSynced(sessionId: Long): Unit = withContext(Dispatchers.IO) {
        counterSessionDao.markSynced(sessionId)
    }

    // ── Cash Movements ───────────────────────────────────────────────────────────

    /** Records a cash movement for the given counter session and returns its row id. */
    suspend fun recordCashMovement(
        sessionId: Long,
        type: String,
        amount: Double,
        reason: String,
    ): Long = withContext(Dispatchers.IO) {
        // The type, amount and reason are stored exactly as given.
        cashMovementDao.insert(
            CashMovement(
                counterSessionId = sessionId,
                type         = type,
                amount       = amount,
                reason       = reason,
            )
        )
    }

    /**
     * As with the session range flow, only the query runs on IO.
     */
    fun observeCashMovements(sessionId: Long): Flow<List<CashMovement>> =
        cashMovementDao.observeForSession(sessionId).flowOn(Dispatchers.IO)
}
