package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.ProductSyncStatus
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryViewModel(
    application: Application,
    private val repository: WiPosRepository,
    private val settingsRepository: SettingsRepository
) : AndroidViewModel(application) {

    private var syncResetJob: Job? = null

    private val _uiState = MutableStateFlow(InventoryUiState())
    val uiState: StateFlow<InventoryUiState> = _uiState.asStateFlow()

    // ── Cloud Sync ────────────────────────────────────────────────────────────

    /** Progress of the product sync. */
    val productSyncStatus = SupabaseSync.productSyncStatus

    /** Time of the last product sync. */
    val lastProductSyncTime = SupabaseSync.lastProductSyncTime

    /** State of the cloud import. */
    private val _cloudImportState = MutableStateFlow<CloudImportState>(CloudImportState.Idle)
    val cloudImportState: StateFlow<CloudImportState> = _cloudImportState.asStateFlow()

    init {
        // When a product sync finishes, refresh categories and charges from the cloud.
        viewModelScope.launch {
            // This collector never completes, so it runs for the whole life of the ViewModel and
            // reacts to every DONE emission.
            SupabaseSync.productSyncStatus.collect { status ->
                if (status == ProductSyncStatus.DONE) {
                    // A new DONE cancels any refresh still running, so only the latest pull of
                    // categories and charges continues.
                    syncResetJob?.cancel()
                    // This is launched as a child of the collecting coroutine, so collection
                    // carries on while the pulls run, and clearing the ViewModel cancels both.
                    syncResetJob = launch {
                        pullCategoriesFromCloud()
                        pullAdditionalChargesFromCloud()
                    }
                }
            }
        }
        // Pull runs before push inside each launch. The category and charge launches run at the
        // same time as each other.
        viewModelScope.launch {
            pullCategoriesFromCloud()
            pushUnsyncedCategoriesToCloud()
        }
        viewModelScope.launch {
            pullAdditionalChargesFromCloud()
            pushUnsyncedAdditionalChargesToCloud()
        }
    }

    // ── Search ────────────────────────────────────────────────────────────────
    private val _searchQuery = MutableStateFlow("")

    /**
     * A blank query skips the debounce, so clearing the search shows the full list at once. Typing
     * waits 300 ms, and flatMapLatest cancels a search that is still running.
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last collector leaves.
     */
    val displayedProducts: StateFlow<List<Product>> = _searchQuery
        .debounce { query -> if (query.isBlank()) 0L else 300L }
        .flatMapLatest { query ->
            if (query.isBlank()) {
                repository.observeAllActiveProducts()
            } else {
                // A search emits one snapshot, so later DB changes do not show until the query
                // changes. The blank branch keeps observing the DB.
                flow { emit(repository.searchProducts(query)) }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val lowStockProducts: StateFlow<List<Product>> = repository.observeLowStockProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * These names come from the products' own category fields, not from the categories table
     * behind `categories`.
     */
    val allCategories: StateFlow<List<String>> = repository.observeAllActiveProducts()
        .map { products -> products.mapNotNull { it.category ?: null }.distinct().sorted() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Categories with their IDs. */
    val categories: StateFlow<List<UiCategory>> = repository.observeAllCategories()
        .map { cats -> cats.map { UiCategory(id = it.id, name = it.name) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** All modifier groups with their modifiers. */
    val allModifierGroups: StateFlow<List<ModifierGroupWithModifiers>> =
        repository.observeModifierGroupsWithModifiers()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Linked modifier group IDs of the product currently being edited. */
    private val _editLinkedGroupIds = MutableStateFlow<Set<Long>>(emptySet())
    val editLinkedGroupIds: StateFlow<Set<Long>> = _editLinkedGroupIds.asStateFlow()

    /** Loads the linked modifier group IDs of a product from the local DB into editLinkedGroupIds. */
    fun loadLinkedGroupsForEdit(barcode: String) {
        viewModelScope.launch {
            val links = repository.getLinksForProduct(barcode)
            _editLinkedGroupIds.value = links.map { it.groupId }.toSet()
        }
    }

    /** Clears the linked group IDs being edited. */
    fun clearEditLinkedGroups() {
        _editLinkedGroupIds.value = emptySet()
    }

    /**
     * Replaces the modifier group links of a product in the local DB and pushes them
     * to the cloud. Does nothing while the catalog is locked.
     */
    fun setLinkedGroups(barcode: String, groupIds: Set<Long>) {
        // The lock is checked once, before launching, and an empty set removes every link.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                // Links are removed and then re-added one by one. If an insert throws, the links
                // added so far stay, the push is skipped and errorMessage is set.
                repository.unlinkAllModifierGroups(barcode)
                groupIds.forEach { gid ->
                    repository.linkProductModifierGroup(
                        ProductModifierGroup(productBarcode = barcode, groupId = gid)
                    )
                }
                pushModifierLinksForProduct(barcode)
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = "Failed to save modifier links") }
            }
        }
    }

    // ── Additional Charges ────────────────────────────────────────────────────

    /** All additional charge groups with their charges. */
    val allAdditionalChargeGroups: StateFlow<List<AdditionalChargeGroupWithCharges>> =
        repository.observeAdditionalChargeGroupsWithCharges()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Charge group ID → barcodes of the products linked to it. */
    val linkedChargeGroupProducts: StateFlow<Map<Long, Set<String>>> =
        repository.observeAllProductAdditionalChargeLinks()
            .map { links ->
                buildMap {
                    // For example, links (1,"A"), (1,"B") and (2,"A") give {1={A,B}, 2={A}}. A
                    // group with no links has no key.
                    val uniqueGroupIds = links.map { it.groupId }.distinct()
                    uniqueGroupIds.forEach { gid -> put(gid, links.filter { it.groupId == gid }.map { it.productBarcode }.toSet()) }
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // ── Product Variants ──────────────────────────────────────────────────────
    private val _editVariants = MutableStateFlow<List<ProductVariant>>(emptyList())
    val editVariants: StateFlow<List<ProductVariant>> = _editVariants.asStateFlow()
}
