package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.repository.WiPosRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FnbViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Must be assigned before any action runs, or the first repository access throws.
     */
    internal lateinit var repository: WiPosRepository

    private val _uiState = MutableStateFlow(FnbUiState())

    // ── Table actions ──────────────────────────────────────────────────────

    fun tapTable(tableId: Long, cashierName: String) {
        viewModelScope.launch {
            val existing = repository.getOpenOrderForTable(tableId)
            if (existing == null) {
                // No open order — create one
                val runningNum = nextRunningNumber()
                val order = FnbOrder(
                    tableId        = tableId,
                    ts             = System.currentTimeMillis(),
                    cashierName    = cashierName,
                    runningNumber  = runningNum,
                    orderType      = "DINE_IN",
                )
                val orderId = repository.insertFnbOrder(order)
                repository.updateFnbTableStatus(tableId, "OCCUPIED")
                _uiState.update {
                    it.copy(activeTableId = tableId, activeOrderId = orderId,
                        showOrderScreen = true)
                }
            } else {
                val items = repository.getFnbOrderItems(existing.orderId)
                // An open order with no items is voided and the table reset to EMPTY instead of
                // reopened, so tapping an empty occupied table frees it and does not show the
                // order screen.
                if (items.isEmpty()) {
                    // Empty order — void it and reset table to EMPTY
                    repository.updateFnbOrderStatus(existing.orderId, "VOID")
                    repository.updateFnbTableStatus(tableId, "EMPTY")
                } else {
                    _uiState.update {
                        it.copy(activeTableId = tableId, activeOrderId = existing.orderId,
                            showOrderScreen = true)
                    }
                }
            }
        }
    }

    fun startTakeaway(cashierName: String = "") {
        viewModelScope.launch {
            val runningNum = nextRunningNumber()
            // Each takeaway inserts its own table row, giving every takeaway order a distinct
            // table id.
            val takeawayTable = FnbTable(label = "_takeaway_", displayName = "Takeaway", seats = 0)
            val tableId = repository.insertFnbTable(takeawayTable)
            val order = FnbOrder(
                tableId       = tableId,
                ts            = System.currentTimeMillis(),
                cashierName   = cashierName,
                runningNumber = runningNum,
                orderType     = "TAKEAWAY",
            )
            val orderId = repository.insertFnbOrder(order)
            repository.updateFnbTableStatus(tableId, "OCCUPIED")
            _uiState.update { it.copy(activeTableId = tableId, activeOrderId = orderId,
                showOrderScreen = true) }
        }
    }

    // Today's highest running number plus one.
    private suspend fun nextRunningNumber(): Int {
        // Midnight in the device's default time zone, so running numbers restart each local day.
        val calendar = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val startOfDay = calendar.timeInMillis
        // If today's highest running number is 7, the next order gets 8.
        return repository.getMaxFnbRunningNumberToday(startOfDay) + 1
    }

    // ── Navigation helpers ────────────────────────────────────────────────

    fun consumeNavigateToOrder() {
        // showOrderScreen is a one-shot flag; the UI clears it after navigating so it does not
        // navigate again.
        _uiState.update { it.copy(showOrderScreen = false) }
    }

    // ── Product variants ──────────────────────────────────────────────────

    private val _variantsForProduct = MutableStateFlow<List<com.syterix.wipos.db.entities.ProductVariant>>(emptyList())
    val variantsForProduct: StateFlow<List<com.syterix.wipos.db.entities.ProductVariant>> = _variantsForProduct
    private val _variantsLoadVersion = MutableStateFlow(0)
    val variantsLoadVersion: StateFlow<Int> = _variantsLoadVersion
    fun loadVariantsForProduct(barcode: String) {
        viewModelScope.launch {
            _variantsForProduct.value = repository.getVariantsByProduct(barcode)
            // StateFlow skips values equal to the current one, so this counter changes even when
            // the same variant list loads again, letting collectors react each time.
            _variantsLoadVersion.value++
        }
    }
    fun clearVariantsForProduct() {
        _variantsForProduct.value = emptyList()
        // Bumped here too, so clearing an already empty list still emits a change.
        _variantsLoadVersion.value++
    }

}
