/*
 * Holds a restock being built on screen and records it. Line items, supplier, remark and search
 * text live in one state flow, changed only through the setter, add, remove and quantity methods.
 * The search text also feeds two views of the catalogue: a debounced repository search and an
 * immediate local filter of all active products. Restock history is mapped into display entries
 * through toUi. Submitting snapshots the form, saves it locally, pushes the restock and the
 * affected products to Supabase, then resets the form and reports the restock number on the
 * one-off events flow, which also carries not-found and failure messages.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.relations.RestockWithItems
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.PushRestockBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushProducts
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Arguments are positional, so their order must match the UiRestockEntry and UiRestockLineItem
 * constructors. RestockViewModel, below, maps its history with it.
 */
internal fun RestockWithItems.toUi() = UiRestockEntry(
    master.restockId,
    master.restockNumber,
    master.supplierName,
    master.remark,
    master.timestamp,
    items.map { UiRestockLineItem(it.barcode, it.productNameSnapshot, it.qty, it.unit, it.unitCost) }
)

// ════════════════════════════════════════════════════════════
// VIEW MODEL
// ════════════════════════════════════════════════════════════

@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class RestockViewModel(
    private val repository: WiPosRepository,
) : ViewModel() {

    // Every edit goes through update, which applies its lambda atomically, so changes made from
    // the coroutine in addByQuery and from the UI thread do not overwrite each other.
    private val _uiState = MutableStateFlow(RestockUiState())
    val uiState: StateFlow<RestockUiState> = _uiState.asStateFlow()

    // With no replay or buffer, an event emitted while nothing is collecting is dropped rather
    // than held for the screen.
    private val _events = MutableSharedFlow<RestockEvent>()
    val events: SharedFlow<RestockEvent> = _events.asSharedFlow()

    // ── Search ────────────────────────────────────────────────
    private val _searchQueryFlow = MutableStateFlow("")

    // Only a query left unchanged for 300 ms reaches the repository, and flatMapLatest cancels the
    // previous search. For example, typing "co" then "cok" within 300 ms searches only "cok". A
    // blank query gives an empty list without a repository call.
    val searchResults: StateFlow<List<Product>> = _searchQueryFlow
        .debounce(300)
        .flatMapLatest { q ->
            if (q.isBlank()) flowOf(emptyList())
            else repository.searchProducts(q)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Full active product catalogue
    val allProducts: StateFlow<List<Product>> = repository.observeAllActiveProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // Full catalogue normally; filtered results when searching; always sorted by name
    val displayedProducts: StateFlow<List<Product>> =
        combine(allProducts, _searchQueryFlow) { all, q ->
            (if (q.isBlank()) all
            else all.filter {
                // This local filter has no debounce and is case-insensitive on either field, so
                // the query "ab" matches a product whose barcode is "XAB12" even when its name
                // does not contain "ab".
                it.productName.contains(q, ignoreCase = true) ||
                it.barcode.contains(q, ignoreCase = true)
            }).sortedBy { it.productName }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── Restock history ───────────────────────────────────────
    val history: StateFlow<List<UiRestockEntry>> =
        repository.observeRestockHistory()
            .map { list -> list.map { it.toUi() } }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // ── Field setters ─────────────────────────────────────────
    fun setSupplierName(name: String) = _uiState.update { it.copy(supplierName = name) }
    // Both values are stored as typed; submit trims them only when it builds the master record.
    fun setRemark(remark: String)     = _uiState.update { it.copy(remark = remark) }

    // ── Search ────────────────────────────────────────────────
    fun setSearchQuery(query: String) {
        // The private flow drives both product lists, and the state copy backs the text field, so
        // the two must be set together.
        _searchQueryFlow.value = query
        _uiState.update { it.copy(searchQuery = query) }
    }
    fun clearSearch() {
        // Clearing the text empties searchResults but makes displayedProducts show the full
        // catalogue again.
        _searchQueryFlow.value = ""
        _uiState.update { it.copy(searchQuery = "") }
    }

    // ── Line items ────────────────────────────────────────────

    /**
     * Add one unit of [product] to the restock list, or increment its quantity
     * if it is already present.
     */
    fun addProduct(product: Product) {
        // Rows are keyed by barcode, so adding a product already in the list never creates a
        // second row for it.
        _uiState.update { state ->
            val existing = state.lineItems.indexOfFirst { it.barcode == product.barcode }
            val updated = if (existing >= 0) {
                val mut = state.lineItems.toMutableList()
                // Only the quantity changes, by one whole unit; a row at 2.5 becomes 3.5, and its
                // cost and stock snapshot stay as first captured.
                mut[existing] = mut[existing].copy(qty = mut[existing].qty + 1.0)
                mut
            } else {
                // unitCost and currentStock are copied from the product at this moment and are not
                // refreshed if the catalogue changes later.
                state.lineItems + RestockLineItem(
                    barcode      = product.barcode,
                    productName  = product.productName,
                    unit         = product.unit,
                    unitCost     = product.itemCost,
                    qty          = 1.0,
                    currentStock = product.stockBalance,
                )
            }
            // Adding a product also clears the search, in the same update as the new row.
            state.copy(lineItems = updated, searchQuery = "")
        }
        // The flow is cleared after the state update, so both lists return to their unsearched
        // form.
        _searchQueryFlow.value = ""
    }

    /**
     * Look up [query] as a barcode, falling back to the first search result;
     * emit a not-found message if neither matches.
     */
    fun addByQuery(query: String) {
        // The query is trimmed before both lookups and before it appears in the not-found message.
        val q = query.trim()
        if (q.isBlank()) return
        viewModelScope.launch {
            val productByBarcode = repository.getProductByBarcode(q)
            // An exact barcode hit is used only if the product is active; otherwise lookup falls
            // through to the text search.
            if (productByBarcode != null && productByBarcode.isActive) {
                addProduct(productByBarcode)
                return@launch
            }
            // searchResults trails the query by the 300 ms debounce and keeps its last value
            // without subscribers, so the repository is searched for this query directly.
            val firstSearch = repository.searchProducts(q).first().firstOrNull()
            // The search fallback takes whichever product the repository lists first for this
            // query.
            if (firstSearch != null) {
                addProduct(firstSearch)
            } else {
                _events.emit(RestockEvent.ShowMessage("Product not found: $q"))
            }
        }
    }

    // Every row with this barcode is removed; an unknown barcode leaves the list unchanged.
    fun removeItem(barcode: String) {
        _uiState.update { state ->
            state.copy(lineItems = state.lineItems.filter { it.barcode != barcode })
        }
    }

    fun updateItemQty(barcode: String, qty: Double) {
        // A quantity of zero or below removes the row instead of storing it, so updateItemQty("x",
        // 0.0) behaves like removeItem("x").
        if (qty <= 0.0) { removeItem(barcode); return }
        _uiState.update { state ->
            state.copy(lineItems = state.lineItems.map { item ->
                if (item.barcode == barcode) item.copy(qty = qty) else item
            })
        }
    }

    // ── Submit ────────────────────────────────────────────────
    fun submit() {
        // On a satellite device submit returns silently, with no event and no change to the form.
        if (SupabaseAuth.isSatellite) return
        // The form is captured before the coroutine starts, so edits made while saving are not
        // part of this restock.
        val state = _uiState.value
        if (state.lineItems.isEmpty()) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The restock number is generated before the local save and is the one reported in
                // the Success event.
                val restockNumber = repository.generateNextRestockNumber()
                val master = RestockMaster(
                    restockNumber = restockNumber,
                    supplierName  = state.supplierName.trim(),
                    remark        = state.remark.trim(),
                    itemCount     = state.lineItems.size,
                )
                // Each line becomes one stored item, and the product name is kept as a snapshot of
                // what the form showed.
                val items = state.lineItems.map { line ->
                    RestockItem(
                        barcode     = line.barcode,
                        productNameSnapshot = line.productName,
                        qty         = line.qty,
                        unit        = line.unit,
                        unitCost    = line.unitCost,
                    )
                }
                // 1. Save locally
                val savedId = repository.recordRestock(master, items)

                // 2. Push restock record to Supabase
                val savedMaster = master.copy(restockId = savedId)
                // PushRestockBlock is built and invoked at once, with the master copy carrying the
                // id returned by the local save rather than the unsaved master.
                PushRestockBlock(savedId, savedMaster, items)()

                // 3. Push the restocked products to Supabase
                val updatedProducts = items.mapNotNull { item ->
                    repository.getProductByBarcode(item.barcode)
                }
                // If no barcode resolves to a product, no product push is made.
                if (updatedProducts.isNotEmpty()) {
                    SupabaseSync.pushProducts(updatedProducts)
                }

                // The reset also empties the search text and the line items, so the next restock
                // starts from a blank form.
                _uiState.update { RestockUiState() }
                _searchQueryFlow.value = ""
                // Success is emitted after the reset, so a collector reacting to it already sees
                // the empty form.
                _events.emit(RestockEvent.Success(restockNumber))
            } catch (e: Exception) {
                // A failure at any step lands here, including a failed push after the local save
                // has already stored the restock; the form is then kept as it was and is not
                // reset.
                _events.emit(RestockEvent.ShowMessage("Restock failed: ${e.message}"))
            } finally {
                // This also runs after the reset, so the fresh state ends with isLoading false
                // as well.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }
}
