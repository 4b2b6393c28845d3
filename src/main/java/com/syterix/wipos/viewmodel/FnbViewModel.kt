package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.repository.WiPosRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for the F&B screens: the shared UI state and the flows exposed to them,
 * with the actions that select tables and open or resume orders.
 */
class FnbViewModel(
    application: Application,
    private val repository: WiPosRepository
) : AndroidViewModel(application) {

    private companion object {
        const val TAG = "FnbViewModel"
    }

    /**
     * Launched in viewModelScope, so the sync is cancelled if the view model is cleared first.
     */
    init {
        // Sync F&B catalog with cloud on startup so tables and products are populated
        viewModelScope.launch {
            syncFnbCatalogWithCloud()
        }
    }

    private val _uiState = MutableStateFlow(FnbUiState())
    val uiState: StateFlow<FnbUiState> = _uiState.asStateFlow()

    /** All active products. */
    val products: StateFlow<List<UiProduct>> = repository.observeAllActiveProducts()
        .map { list -> list.map { UiProduct(it) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Tables with their orders. */
    val tables: StateFlow<List<FnbTableWithOrders>> = repository.observeTablesWithOrders()
        .map { list -> list.sortedBy { it.table.tableId } }
        .catch { emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Current order with items for the selected table. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val currentOrderWithItems: StateFlow<FnbOrderWithItems?> =
        _uiState.map { it.currentOrderId }
            .flatMapLatest { orderId ->
                if (orderId != null) repository.getFnbOrderWithItems(orderId)
                else flowOf(null)
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Modifier groups for the currently selected product (loaded on demand)
    private val _modifiersForProduct = MutableStateFlow<List<ModifierGroupWithModifiers>>(emptyList())
    val modifiersForProduct: StateFlow<List<ModifierGroupWithModifiers>> = _modifiersForProduct.asStateFlow()

    // Additional charge groups linked to the currently selected product (cargos adicionales)
    private val _chargeGroupsForProduct = MutableStateFlow<List<AdditionalChargeGroupWithCharges>>(emptyList())
    val chargeGroupsForProduct: StateFlow<List<AdditionalChargeGroupWithCharges>> =
        _chargeGroupsForProduct.asStateFlow()

    // Bumped after each modifier/charge load resolves
    private val _modifiersLoadVersion = MutableStateFlow(0)
    /**
     * StateFlow drops values equal to the current one, so reloading an identical list emits
     * nothing; this counter still changes after each load resolves, letting the UI tell that a
     * load finished.
     */
    val modifiersLoadVersion: StateFlow<Int> = _modifiersLoadVersion.asStateFlow()

    // All modifier groups
    val allModifierGroups: StateFlow<List<ModifierGroupWithModifiers>> =
        repository.observeModifierGroupsWithModifiers()
            .catch { emit(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Modifier-product links: modifier group id to the ids of its linked products
    val linkedProducts: StateFlow<Map<Long, Set<String>>> =
        repository.observeAllProductModifierLinks()
            .map { links -> links.groupBy({ it.groupId }, { it.productId }).mapValues { it.value.toSet() } }
            .catch { emit(emptyMap()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Variants for the currently selected product (loaded on demand)
    private val _variantsForProduct = MutableStateFlow<List<ProductVariant>>(emptyList())
    val variantsForProduct: StateFlow<List<ProductVariant>> = _variantsForProduct.asStateFlow()

    // Bumped after each variant load resolves
    private val _variantsLoadVersion = MutableStateFlow(0)
    /**
     * Same role as modifiersLoadVersion: it signals a finished variant load even when the
     * resulting list equals the previous one.
     */
    val variantsLoadVersion: StateFlow<Int> = _variantsLoadVersion.asStateFlow()

    // --- Table selection ---

    fun selectTable(tableId: Long) {
        // Leaves currentOrderId as it is.
        _uiState.update { it.copy(selectedTableId = tableId) }
    }

    fun clearTableSelection() {
        // Read before the update below, which nulls both fields.
        val currentState = _uiState.value
        val tableId = currentState.selectedTableId
        val orderId = currentState.currentOrderId

        // Clear immediately so UI updates without waiting
        _uiState.update { it.copy(selectedTableId = null, currentOrderId = null) }

        // Both are needed: a table selected without an order has nothing to void.
        if (tableId != null && orderId != null) {
            viewModelScope.launch {
                // If the order has NO items, void it and free the table
                val items = repository.getFnbOrderItems(orderId)
                // An order with no items is voided and its table returned to EMPTY; an order with
                // items leaves the order and table status as they are.
                if (items.isEmpty()) {
                    repository.updateFnbOrderStatus(orderId, "VOID")
                    repository.updateFnbTableStatus(tableId, "EMPTY")
                }
                // If the order HAS items, the table keeps its status
            }
        }
    }

    /**
     * covers and cashierName are used only when a new order is created; resuming an existing order
     * ignores them.
     */
    fun openOrResumeOrder(tableId: Long, covers: Int = 1, cashierName: String = "") {
        viewModelScope.launch {
            val existing = repository.getOpenOrderForTable(tableId)
            // Reusing the open order means repeated calls for one table never create a second
            // order.
            val orderId = if (existing != null) {
                existing.orderId
            } else {
                val newOrder = FnbOrder(
                    tableId = tableId,
                    openedAt = System.currentTimeMillis(),
                    covers = covers,
                    cashierName = cashierName
                )
                // The id returned by the insert becomes the current order id.
                val id = repository.insertFnbOrder(newOrder)
                // Only a newly opened order marks the table OCCUPIED.
                repository.updateFnbTableStatus(tableId, "OCCUPIED")
                id
            }
            // Set only after the order id is known; currentOrderWithItems then switches to that
            // order's items.
            _uiState.update { it.copy(selectedTableId = tableId, currentOrderId = orderId) }
        }
    }

}
