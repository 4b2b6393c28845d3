package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.changeBarcodeProduct
import com.syterix.wipos.repository.ensureCategoryExists
import com.syterix.wipos.supabase.ProductSyncStatus
import com.syterix.wipos.supabase.PushVariantsBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudAdditionalChargeGroups
import com.syterix.wipos.supabase.fetchCloudAdditionalCharges
import com.syterix.wipos.supabase.fetchCloudCategories
import com.syterix.wipos.supabase.fetchCloudProductAdditionalChargeLinks
import com.syterix.wipos.supabase.fetchCloudProducts
import com.syterix.wipos.supabase.pushAdditionalChargeGroups
import com.syterix.wipos.supabase.pushAdditionalCharges
import com.syterix.wipos.supabase.pushCategories
import com.syterix.wipos.supabase.pushProductAdditionalChargeLinks
import com.syterix.wipos.supabase.pushProductModifierLinks
import com.syterix.wipos.supabase.pushProducts
import com.syterix.wipos.util.CategoryImageHelper
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InventoryViewModel(
    application: Application,
    internal val repository: WiPosRepository,
    private val settingsRepository: SettingsRepository
) : AndroidViewModel(application) {

    internal var syncResetJob: Job? = null

    internal val _uiState = MutableStateFlow(InventoryUiState())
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
            // reacts to every Success emission.
            SupabaseSync.productSyncStatus.collect { status ->
                if (status == ProductSyncStatus.Success) {
                    // A new Success cancels any refresh still running, so only the latest pull of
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
        .debounce(DisplayedProductsDelay)
        .flatMapLatest { query -> flow<List<Product>> { emitSearchResults(this, query) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The whole active catalogue, whatever the search: the product form checks barcodes against it. */
    val allProducts: StateFlow<List<Product>> = repository.observeAllActiveProducts()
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
    val categories: StateFlow<List<UiCategory>> = UiCategoryFlow(repository.observeAllCategories())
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
                // added so far stay, the push is skipped and message is set.
                repository.unlinkAllModifierGroups(barcode)
                groupIds.forEach { gid ->
                    repository.linkProductModifierGroup(
                        ProductModifierGroup(productBarcode = barcode, groupId = gid)
                    )
                }
                pushModifierLinksForProduct(barcode)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save modifier links") }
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

    fun addAdditionalChargeGroup(name: String) {
        // When catalogLockedOnSub() is true, the change is dropped silently and the caller gets no
        // error. Every mutator below starts with this same guard.
        if (catalogLockedOnSub()) return
        viewModelScope.launch { saveAdditionalChargeGroup(name) }
    }

    fun updateAdditionalChargeGroup(group: AdditionalChargeGroup) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.updateAdditionalChargeGroup(group)
            // Runs after the local update finishes, so the cloud only gets rows that were stored
            // first.
            SupabaseSync.pushAdditionalChargeGroups(listOf(group))
        }
    }

    fun deleteAdditionalChargeGroup(group: AdditionalChargeGroup) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.deleteAdditionalChargeGroup(group)
            // Cloud rows are matched by cloudId, not the local id, so the group must be read
            // before it is gone.
            com.syterix.wipos.supabase.deleteAdditionalChargeGroup(group.cloudId)
        }
    }

    fun addAdditionalCharge(groupId: Long, name: String, valueType: String, value: Double) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch { saveAdditionalCharge(groupId, name, valueType, value) }
    }

    fun updateAdditionalCharge(charge: AdditionalCharge) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.updateAdditionalCharge(charge)
            pushAdditionalChargesResolved(listOf(charge))
        }
    }

    fun deleteAdditionalCharge(charge: AdditionalCharge) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.deleteAdditionalCharge(charge)
            com.syterix.wipos.supabase.deleteAdditionalCharge(charge.cloudId)
        }
    }

    fun linkChargeGroupToProduct(barcode: String, groupId: Long) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.linkProductAdditionalChargeGroup(ProductAdditionalChargeGroup(barcode, groupId))
            // Only the barcode is passed, so links for this product are pushed after the link is
            // stored. Unlink does the same.
            pushChargeLinksForProduct(barcode)
        }
    }

    fun unlinkChargeGroupFromProduct(barcode: String, groupId: Long) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            repository.unlinkProductAdditionalChargeGroup(barcode, groupId)
            pushChargeLinksForProduct(barcode)
        }
    }

    fun applyGlobalAdditionalChargeGroup(groupId: Long, targets: List<Product>) {
        // When locked, this returns without a message or a loading change.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Capture the previous linkage BEFORE we wipe it.
                val previousBarcodes = repository.getBarcodesForAdditionalChargeGroup(groupId)
                // Unlinking first makes targets the group's entire product set, so an empty list
                // leaves the group linked to no product.
                repository.unlinkAllProductsForAdditionalChargeGroup(groupId)
                targets.forEach { product ->
                    repository.linkProductAdditionalChargeGroup(
                        ProductAdditionalChargeGroup(product.barcode, groupId)
                    )
                }
                // Cloud-push the DELTA: every product that either gained or lost
                // the link.
                val affected = (previousBarcodes + targets.map { it.barcode }).distinct()
                // For example, previous links {A, B} and targets {B, C} push A, B and C. A is
                // pushed so the server drops its link, and distinct keeps B from being pushed
                // twice.
                affected.forEach { pushChargeLinksForProduct(it) }
                _uiState.update {
                    // Gives "1 product" but "0 products" and "2 products".
                    it.copy(message = "Applied to ${targets.size} product${if (targets.size != 1) "s" else ""}")
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to apply: ${e.message}") }
            } finally {
                // Runs on success and on failure, so the loading flag never stays set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** AdditionalChargesScreen's product picker: the chosen products become the group's set. */
    fun setChargeGroupProducts(groupId: Long, targets: List<Product>) = applyGlobalAdditionalChargeGroup(groupId, targets)

    // ── Product variants ----------------------------------------------------

    fun loadVariantsForEdit(barcode: String) {
        viewModelScope.launch { _editVariants.value = repository.getVariantsByProduct(barcode) }
    }

    fun clearEditVariants() { _editVariants.value = emptyList() }

    fun saveVariants(barcode: String, variants: List<ProductVariant>) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                // The local save finishes before the push, so a failed push leaves the local
                // change in place and only reports the error.
                repository.saveVariants(barcode, variants)
                // Cloud-push the full set.
                PushVariantsBlock(barcode, variants)()
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save variants: ${e.message}") }
            }
        }
    }

    fun deleteVariants(barcode: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.deleteVariants(barcode)
                // Push empty list to clear server copy too.
                PushVariantsBlock(barcode, emptyList())()
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to clear variants: ${e.message}") }
            }
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Drop any leftover search query.
     */
    fun clearSearch() {
        _searchQuery.value = ""
    }

    fun addProduct(product: Product, context: Context?, photoUri: Uri?) {
        if (catalogLockedOnSub()) return
        val rawPhoto = if (context != null && photoUri != null) {
            ProductImageHelper.readUriBytes(context, photoUri)
        } else null
        // A photo that cannot be read does not stop the add. The product is saved without an
        // image.
        if (photoUri != null && rawPhoto == null) {
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The row is inserted before the upload, and the image URL is written afterwards
                // with a second update. If the upload returns null, the stored product keeps its
                // original imageUrl.
                repository.insertProduct(product)
                repository.ensureCategoryExists(product.category)
                var finalProduct = product
                if (context != null && rawPhoto != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawPhoto)
                    if (url != null) {
                        finalProduct = product.copy(imageUrl = url)
                        repository.updateProduct(finalProduct)
                    }
                }
                // Pushes finalProduct so the remote copy gets the new URL when the upload
                // succeeded.
                SupabaseSync.pushProducts(listOf(finalProduct))
                _uiState.update { it.copy(message = "Product added") }
            } catch (e: Exception) {
                // Any later step can fail after the local insert has already happened, including
                // the category check, the upload or the push.
                _uiState.update { it.copy(message = "Failed to add: ${e.message}") }
            } finally {
                // Loading ends on every path, including non-Exception throwables
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun upsertProduct(product: Product, context: Context? = null, photoUri: Uri? = null) {
        // When this returns true, nothing is read, saved or reported.
        if (catalogLockedOnSub()) return
        // Read the photo bytes before launching the coroutine, so they are
        // already in memory when the save runs.
        val rawBytes: ByteArray? = if (context != null && photoUri != null) {
            com.syterix.wipos.util.ProductImageHelper.readUriBytes(context, photoUri)
        } else null
        // Tell the operator right away if the photo couldn't be read; the
        // save still goes ahead without the photo.
        if (photoUri != null && rawBytes == null) {
            // This message is overwritten by the coroutine's later result message.
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                repository.upsertProduct(product)
                repository.ensureCategoryExists(product.category)

                var finalProduct = product
                // The photo is only uploaded when its bytes were read; a
                // returned URL is stored on the product.
                if (context != null && rawBytes != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawBytes)
                    if (url != null) {
                        finalProduct = product.copy(imageUrl = url)
                        // The row is written twice: first without the new URL, then with it. If
                        // the upload returns null, the stored row keeps the product's original
                        // imageUrl.
                        repository.updateProduct(finalProduct)
                    }
                }

                // A failure here still reports "Failed to save", although the product row is
                // already stored locally. finalProduct carries the uploaded URL when there is one.
                SupabaseSync.pushProducts(listOf(finalProduct))
                _uiState.update { it.copy(message = "Product saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save: ${e.message}") }
            } finally {
                // This runs after both success and failure, so isLoading is cleared whenever the
                // coroutine ends.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun updateProduct(product: Product, context: Context? = null, photoUri: Uri? = null) {
        if (catalogLockedOnSub()) return
        // Read photo bytes synchronously, before launching in viewModelScope.
        val rawPhoto: ByteArray? = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        // An unreadable photo only sets a message here. The edit below is still saved, just
        // without a new image.
        if (photoUri != null && rawPhoto == null) {
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // No new photo and no image URL on the edited product: if the stored product
                // still has an image, refresh it on the IO dispatcher.
                var baseProduct = product
                if (context != null && product.imageUrl == null && rawPhoto == null) {
                    val existing = repository.getProductByBarcode(product.barcode)
                    if (existing?.imageUrl != null) {
                        withContext(Dispatchers.IO) {
                            refreshProductImage(context, product)
                        }
                        baseProduct = product.copy(imageUrl = existing.imageUrl)
                    }
                }
                repository.updateProduct(baseProduct)
                repository.ensureCategoryExists(product.category)
                // If new photo bytes were read: upload them and save locally, then store the URL
                var finalProduct = baseProduct
                // The product is saved before the upload, so a failed or null upload leaves the
                // edit stored with the imageUrl it came with.
                if (context != null && rawPhoto != null) {
                    val url = uploadBytesAndSaveLocal(context, product.barcode, rawPhoto)
                    if (url != null) {
                        finalProduct = product.copy(imageUrl = url)
                        repository.updateProduct(finalProduct)
                    }
                }
                // This pushes finalProduct so the remote copy gets the uploaded URL when there is
                // one.
                SupabaseSync.pushProducts(listOf(finalProduct))
                // Success replaces any earlier photo message.
                _uiState.update { it.copy(message = "Product updated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to update: ${e.message}") }
            } finally {
                // This clears the loading flag after both success and failure.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Downloads the stored image of [product] again into its local file. */
    private suspend fun refreshProductImage(context: Context, product: Product) {
        val url = repository.getProductByBarcode(product.barcode)?.imageUrl ?: return
        fetchProductImage(url, ProductImageHelper.getLocalImageFile(context, product.barcode))
    }

    fun changeBarcodeProduct(oldBarcode: String, newProduct: Product, context: Context? = null, photoUri: Uri? = null) {
        if (catalogLockedOnSub()) return
        // The photo is read before the coroutine starts, so the bytes are in hand before any
        // database change begins.
        val prePhotoBytes: ByteArray? = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        // A failed read does not stop the update; the product is still saved, just without a
        // photo.
        if (photoUri != null && prePhotoBytes == null) {
            _uiState.update { it.copy(message = "Could not read photo — please try again") }
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                repository.changeBarcodeProduct(oldBarcode, newProduct)
                repository.ensureCategoryExists(newProduct.category)
                val photoUrl = if (context != null && prePhotoBytes != null) {
                    uploadBytesAndSaveLocal(context, newProduct.barcode, prePhotoBytes)
                } else null
                // imageUrl changes only when the upload returned a URL; otherwise the product is
                // pushed as given.
                val finalProduct = if (photoUrl != null) {
                    val updated = newProduct.copy(imageUrl = photoUrl)
                    repository.updateProduct(updated)
                    updated
                } else {
                    newProduct
                }
                // Push both the new product and the old-barcode record so the remote side sees the change
                val oldProduct = repository.getProductByBarcode(oldBarcode)
                // listOfNotNull drops the old-barcode record when the lookup finds nothing, so
                // only the new product is pushed.
                SupabaseSync.pushProducts(listOfNotNull(finalProduct, oldProduct))
                _uiState.update { it.copy(message = "Product updated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to update: ${e.message}") }
            } finally {
                // Clears loading after both success and failure.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun deactivateProduct(barcode: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.deactivateProduct(barcode)
                // The stored row is re-read after deactivation so the push carries the
                // repository's state.
                repository.getProductByBarcode(barcode)?.let { product ->
                    SupabaseSync.pushProducts(listOf(product))
                }
                _uiState.update { it.copy(message = "Product deactivated") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Deactivation failed: ${e.message}") }
            }
        }
    }

    fun adjustStock(barcode: String, delta: Double) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                // Nothing is pushed here; success sets no message.
                repository.adjustStock(barcode, delta)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Stock adjustment failed: ${e.message}") }
            }
        }
    }

    fun logProductLimitHit(context: Context) {
        viewModelScope.launch {
            reportProductLimitHit(context)
        }
    }

    fun syncAllProducts(context: Context? = null) {
        viewModelScope.launch {
            // Satellites return before the isSyncing flag is set, so there is no flag to clear.
            if (SupabaseAuth.isSatellite()) return@launch
            _uiState.update { it.copy(isSyncing = true) }
            try {
                val lastSync   = settingsRepository.getLastProductSync()

                // Snapshot watermark BEFORE any fetches — anything cloud or local modifies
                // after this moment will be caught by the next sync (since > syncStart).
                val syncStart  = System.currentTimeMillis()

                // Read cloud products changed since last sync
                val (cloudProducts, cloudSyncComplete) = SupabaseSync.fetchCloudProducts(since = lastSync)

                // Get ALL local products changed since last sync
                val localProducts = repository.getProductsChangedSince(lastSync)

                // Returning here skips the watermark save, so lastSync stays unchanged when
                // nothing differs.
                if (cloudProducts.isEmpty() && localProducts.isEmpty()) {
                    _uiState.update { it.copy(syncMessage = "Already up to date") }
                    return@launch
                }

                // Build lookup maps keyed by barcode for conflict resolution
                val localByKey  = localProducts.associateBy { it.barcode }
                val cloudByKey  = cloudProducts.associateBy { it.barcode }
                val allKeys     = (localByKey.keys + cloudByKey.keys).toSet()

                // Resolve conflicts + split by direction:
                //   • onlyRemote/remoteIsNewer  → save locally
                //   • onlyLocal/localIsNewer    → push to cloud
                // equal timestamps favor local.
                val toSaveLocally = mutableListOf<Product>()
                val toPushToCloud = mutableListOf<Product>()

                for (key in allKeys) {
                    val local  = localByKey[key]
                    val remote = cloudByKey[key]
                    when {
                        // Keys come from the union of both maps, so a missing local entry means
                        // remote is present.
                        local == null -> toSaveLocally.add(remote!!)
                        remote == null -> toPushToCloud.add(local)
                        local.updatedAt >= remote.updatedAt -> toPushToCloud.add(local)
                        else -> toSaveLocally.add(remote)
                    }
                }

                // Save remote-wins to local DB — download images on the IO dispatcher first
                if (toSaveLocally.isNotEmpty()) {
                    // Without a context no images are fetched, but the products are still
                    // upserted.
                    if (context != null) {
                        toSaveLocally.forEach { product ->
                            val url = product.imageUrl
                            if (url != null) {
                                val local = ProductImageHelper.getLocalImageFile(context, product.barcode)
                                withContext(Dispatchers.IO) {
                                    fetchProductImage(url, local)
                                }
                            }
                        }
                    }
                    // Upserting only after the downloads finish means each saved row's image file
                    // has already been attempted.
                    repository.upsertProducts(toSaveLocally)
                }

                // Push local-wins to cloud (local is newer — cloud is stale)
                if (toPushToCloud.isNotEmpty()) {
                    SupabaseSync.pushProducts(toPushToCloud)
                }

                // Re-pull variants for every cloud product saved locally in a single batched fetch
                // instead of one round trip per product.
                val pulledKeys = toSaveLocally.map { it.barcode }
                if (pulledKeys.isNotEmpty()) {
                    val remoteVariants = SupabaseSync.fetchCloudVariants(pulledKeys)
                    // A barcode missing from the fetched map gets an empty list, which replaces
                    // its local variants.
                    pulledKeys.forEach { barcode ->
                        repository.saveVariants(barcode, remoteVariants[barcode] ?: emptyList())
                    }
                }

                // Only advance the watermark when cloud-side reads were exhaustive — otherwise
                // the next sync must re-read from the old watermark.
                if (cloudSyncComplete) {
                    settingsRepository.saveLastProductSync(syncStart)
                }

                // For example, two saved, one pushed and an incomplete read gives "Synced ↓2 ↑1
                // (partial — will retry)".
                val checkpointNote = if (cloudSyncComplete) "" else " (partial — will retry)"
                _uiState.update {
                    it.copy(
                        syncMessage = "Synced ↓${toSaveLocally.size} ↑${toPushToCloud.size}$checkpointNote"
                    )
                }
            } catch (e: Exception) {
                // A failure after upsert or push leaves those writes in place, but the watermark
                // is not advanced, so the next run re-reads the same window.
                _uiState.update { it.copy(syncMessage = "Sync failed: ${e.message}") }
            } finally {
                // This also runs after the "Already up to date" return and after any exception, so
                // the spinner always clears.
                _uiState.update { it.copy(isSyncing = false) }
            }
        }
    }

    // ─── Cloud Import Check ─────────────────────────────────────────
    // When the local DB is empty, fetches products from Supabase.

    fun checkCloudProducts() {
        viewModelScope.launch {
            // Satellite devices skip the cloud check
            if (SupabaseAuth.isSatellite()) return@launch

            doCheckCloudProducts()
        }
    }

    private suspend fun doCheckCloudProducts() {
        _cloudImportState.value = CloudImportState.Checking
        try {
            // Check locally first — if products exist, no need to hit cloud
            val localCount = repository.countActiveProducts()
            // Any active local product suppresses the cloud prompt, so a device with local data
            // never queries the cloud here.
            if (localCount > 0) {
                _cloudImportState.value = CloudImportState.Idle
                return
            }

            // Fetch products from cloud
            val result = SupabaseSync.fetchCloudProducts()
            _cloudImportState.value = if (result.items.isNotEmpty()) {
                CloudImportState.Available(result.items)
            } else {
                CloudImportState.Idle
            }
        } catch (_: Exception) {
            // A failed check is treated like "nothing to import": no prompt and no error message.
            _cloudImportState.value = CloudImportState.Idle
        }
    }

    /** Execute cloud import: upsert products + fetch/import variants */
    fun executeCloudImport(products: List<Product>) {
        viewModelScope.launch {
            _cloudImportState.value = CloudImportState.Importing
            try {
                // 1. Insert products locally
                repository.upsertProducts(products)

                // 2. Fetch and import variants for variant-enabled products
                val variantProductIds = products
                    .filter { it.hasVariant }
                    .map { it.barcode }
                // Skips the variant fetch entirely when no imported product has variants.
                if (variantProductIds.isNotEmpty()) {
                    val cloudVariants = SupabaseSync.fetchCloudVariants(variantProductIds)
                    // Every variant-enabled barcode is saved, so a product with no variants in the
                    // cloud gets saveVariants with an empty list.
                    for (barcode in variantProductIds) {
                        val variants = cloudVariants[barcode] ?: emptyList()
                        repository.saveVariants(barcode, variants)
                    }
                }

                _uiState.update {
                    it.copy(message = "Imported ${products.size} products from cloud")
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(message = "Cloud import failed: ${e.message}")
                }
            } finally {
                // Runs on success and failure alike, so the import prompt always closes and the
                // outcome is shown only through the message.
                _cloudImportState.value = CloudImportState.Idle
            }
        }
    }

    /** Imports the products the cloud import prompt offers (OnCreateContent's confirm button). */
    fun runCloudImport() {
        (_cloudImportState.value as? CloudImportState.Available)?.let { executeCloudImport(it.products) }
    }

    /** Dismiss the cloud import prompt */
    fun dismissCloudImport() {
        _cloudImportState.value = CloudImportState.Idle
    }

    // ─── Export ─────────────────────────────────────────────────────

    fun exportInventory(onComplete: (List<Product>) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val products = repository.getAllProductsForExport()
                // viewModelScope runs on the main dispatcher, so onComplete runs there too; if the
                // callback throws, the error is caught below and reported as "Export failed".
                onComplete(products)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Export failed: ${e.message}") }
            } finally {
                // Cleared in finally so a failed export never leaves the loading indicator on.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun exportToExcel(context: Context, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val products = repository.getAllProductsForExport()
                // Variants go into the sheet too, so an export imports back whole.
                val variantsByBarcode = repository.observeAllVariants().first().groupBy { it.productBarcode }
                withContext(Dispatchers.IO) {
                    exportProductsToUri(context, uri, products, variantsByBarcode)
                }
                _uiState.update { it.copy(message = "Exported ${products.size} products") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Export failed: ${e.message}") }
            } finally {
                // Clears isLoading whether the export succeeded or threw, after the result message
                // is set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Unlike export and import, this leaves isLoading untouched.
     */
    fun saveTemplate(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    writeTemplate(context, uri)
                }
                _uiState.update { it.copy(message = "Template saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save template: ${e.message}") }
            }
        }
    }

    fun previewImport(context: Context, uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val imported = withContext(Dispatchers.IO) {
                    parseImportFile(context, uri)
                }
                // An empty file only sets a message; no importPreview is created.
                if (imported.products.isEmpty()) {
                    _uiState.update { it.copy(message = "No products found in file") }
                    return@launch
                }

                // Check for duplicates by barcode
                val duplicates = mutableMapOf<String, Product>()
                for (product in imported.products) {
                    // One lookup per imported row, run one after another.
                    val existing = repository.getProductByBarcode(product.barcode)
                    if (existing != null) {
                        // Keyed by barcode and holds the product already stored, not the imported
                        // one; repeated barcodes in the file keep a single entry.
                        duplicates[product.barcode] = existing
                    }
                }

                _uiState.update {
                    it.copy(
                        importPreview = ImportPreview(
                            imported.products,
                            duplicates,
                            imported.variantsByBarcode
                        )
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to read file: ${e.message}") }
            } finally {
                // Runs even after the early return for an empty file, so isLoading is cleared on
                // every exit path.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Save imported products to the database.
     *
     * Existing products keep their original creation time, and variants given
     * for a barcode are saved and pushed as well. After saving we extract
     * distinct non-blank categories and ensure they exist in the categories
     * table, then push the products.
     */
    fun executeImport(
        products: List<Product>,
        skippedBarcodes: List<String>,
        variantsByBarcode: Map<String, List<ProductVariant>>
    ) {
        // Imports are refused while the catalog is locked.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            // Clearing importPreview here keeps the same pending batch from being offered again
            // while it runs.
            _uiState.update { it.copy(isImporting = true, importPreview = null) }
            try {
                var imported = 0
                val mergedProducts = mutableListOf<Product>()

                products.forEach { product ->
                    val existing = repository.getProductByBarcode(product.barcode)
                    // An existing row's createdAt wins over the imported value, so re-importing a
                    // barcode never resets its creation time.
                    val merged = if (existing != null) product.copy(createdAt = existing.createdAt) else product
                    repository.upsertProduct(merged)
                    mergedProducts += merged
                    imported++

                    // Save and push variants for this barcode, if any
                    variantsByBarcode[product.barcode]?.let { variants ->
                        repository.saveVariants(product.barcode, variants)
                        // Variants are pushed per barcode before the product list itself is
                        // pushed.
                        PushVariantsBlock(product.barcode, variants)()
                    }
                }

                // Merge imported categories into category table (dedupe, skip blanks).
                products.map { it.category }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .forEach { repository.ensureCategoryExists(it) }

                // The stored rows are pushed, so the cloud keeps the preserved createdAt too.
                SupabaseSync.pushProducts(mergedProducts)

                val parts = mutableListOf("Imported $imported products")
                if (skippedBarcodes.isNotEmpty()) {
                    // With 3 imported and skipped ["A", "B"], the message reads "Imported 3
                    // products. 2 skipped — duplicate barcode: A, B".
                    parts.add("${skippedBarcodes.size} skipped — duplicate barcode: ${skippedBarcodes.joinToString(", ")}")
                }

                _uiState.update {
                    it.copy(importMessage = parts.joinToString(". "))
                }
            } catch (e: Exception) {
                // Products saved before the failure stay saved; only the message reports the
                // failure.
                _uiState.update { it.copy(importMessage = "Import failed: ${e.message}") }
            } finally {
                // Runs on success and failure alike, so the importing flag never stays set.
                _uiState.update { it.copy(isImporting = false) }
            }
        }
    }

    /** Clears the pending import. */
    fun cancelImport() {
        _uiState.update { it.copy(importPreview = null) }
    }

    fun resetAll() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                repository.resetAll()
                _uiState.update { it.copy(message = "All data has been reset") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Reset failed: ${e.message}") }
            } finally {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Apply (link) an existing modifier group to a chosen set of
     *  products, then pushes the updated link set for every affected
     *  product. Records the outcome in message. */
    fun applyGlobalModifierGroup(groupId: Long, targets: List<Product>) {
        // Returns before isLoading is set, so a locked catalog leaves state and message untouched.
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                targets.forEach { product ->
                    repository.linkProductModifierGroup(
                        ProductModifierGroup(product.barcode, groupId))
                }
                // Pushes start only after every link is stored, so a failed link skips all cloud
                // pushes, though links stored before it stay local.
                targets.forEach { pushModifierLinksForProduct(it.barcode) }
                val n = targets.size
                // One target reads "Linked to 1 product"; an empty list gives "Linked to 0
                // products".
                _uiState.update { it.copy(message = "Linked to $n product${if (n == 1) "" else "s"}") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to link: ${e.message}") }
            } finally {
                // Runs on success and failure, so the loading flag never stays set.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** GlobalModifiersScreen's save: links the group to the chosen products. */
    fun saveModifierGroup(groupId: Long, targets: List<Product>) = applyGlobalModifierGroup(groupId, targets)

    /** Re-push one product's modifier-group links to the cloud. Resolves
     *  each local group's cloudId so the pushed links reference the
     *  cloud group. */
    private suspend fun pushModifierLinksForProduct(barcode: String) {
        val groupCloudId = repository.getAllModifierGroups().associate { it.groupId to it.cloudId }
        // Links whose group has no entry in the map, or maps to null, are left out, so only
        // cloud-known groups are pushed.
        val cloudIds = repository.getLinksForProduct(barcode)
            .mapNotNull { groupCloudId[it.groupId] }
        SupabaseSync.pushProductModifierLinks(barcode, cloudIds)
    }

    private suspend fun pullCategoriesFromCloud() {
        try {
            val cloudCats = SupabaseSync.fetchCloudCategories()
            // An empty cloud list changes nothing locally.
            if (cloudCats.isNotEmpty()) {
                val context = getApplication<Application>()
                cloudCats.forEach { cat ->
                    val imgUrl = cat.imageUrl
                    if (imgUrl != null) {
                        val localFile = CategoryImageHelper.getLocalImageFile(context, cat.categoryId)
                        // viewModelScope runs on the main thread, so the download moves to IO.
                        withContext(Dispatchers.IO) {
                            // An exception from any download skips the upsert below for every
                            // category in this pass.
                            pullCategoryImage(imgUrl, localFile)
                        }
                    }
                }
                repository.upsertCategoriesFromCloud(cloudCats)
            }
        } catch (e: Exception) {
            // Sync failures are ignored; the next sync tries again.
        }
    }

    private suspend fun pushUnsyncedCategoriesToCloud() {
        try {
            val unsynced = repository.getUnsyncedCategories()
            if (unsynced.isEmpty()) return
            val success = SupabaseSync.pushCategories(unsynced)
            // Marks nothing unless the whole batch reports success.
            if (success) {
                unsynced.forEach { repository.markCategorySynced(it.categoryId) }
            }
        } catch (e: Exception) {
            // Sync failures are ignored; the categories stay unsynced.
        }
    }

    fun syncCategoriesWithCloud() {
        viewModelScope.launch {
            // Runs in order in one coroutine: the push starts only after the pull ends, even when
            // the pull failed.
            pullCategoriesFromCloud()
            pushUnsyncedCategoriesToCloud()
        }
    }

    // ---------------------------------------------------------------------
    // Additional Charges sync — pull groups + charges + product links from
    // the cloud into the local repository.
    // Cloud is authoritative only for records with no unsynced local edits;
    // any failure aborts the rest of the pull.
    // ---------------------------------------------------------------------
    private suspend fun pullAdditionalChargesFromCloud() {
        // Rows written before a failure stay in place; the catch does not undo them.
        try {
            // 1) GROUPS
            val cloudGroups = SupabaseSync.fetchCloudAdditionalChargeGroups()
            for (cloud in cloudGroups) {
                val existing = repository.getAdditionalChargeGroupByCloudId(cloud.cloudId)
                // A null existing row compares unequal to 0, so cloud groups not yet stored fall
                // through to insert; only rows flagged 0 keep their local edits.
                if (existing?.syncedToCloud == 0) continue      // local edit pending -> keep local
                if (existing != null) {
                    // The local groupId is reused so the update targets the existing row instead
                    // of the id carried by the cloud record.
                    repository.updateAdditionalChargeGroup(cloud.copy(groupId = existing.groupId))
                } else {
                    repository.insertAdditionalChargeGroup(cloud)
                }
            }

            // 2) CHARGES (need groups first so we can map groupCloudId -> local groupId)
            val cloudCharges = SupabaseSync.fetchCloudAdditionalCharges()
            for (cloud in cloudCharges) {
                val parentGroup = repository.getAdditionalChargeGroupByCloudId(cloud.groupCloudId)
                    ?: continue
                // The cloud group reference is replaced by the local groupId resolved above;
                // charges whose group is not stored locally are skipped.
                val resolved = cloud.charge.copy(groupId = parentGroup.groupId)
                val existing = repository.getAdditionalChargeByCloudId(resolved.cloudId)
                if (existing?.syncedToCloud == 0) continue
                if (existing != null) {
                    repository.updateAdditionalCharge(resolved.copy(chargeId = existing.chargeId))
                } else {
                    repository.insertAdditionalCharge(resolved)
                }
            }

            // 3) PRODUCT LINKS (barcode + groupCloudId -> local groupId)
            val links = fetchCloudProductAdditionalChargeLinks()
            for (link in links) {
                // Links to groups not stored locally are dropped; each link joins a barcode to a
                // local groupId.
                val localGroup = repository.getAdditionalChargeGroupByCloudId(link.groupCloudId) ?: continue
                repository.linkProductAdditionalChargeGroup(ProductAdditionalChargeGroup(link.barcode, localGroup.groupId))
            }
        } catch (e: Exception) {
            // swallow — a failed pull is silently ignored
        }
    }

    // ─── Helper coroutine functions for additional charge cloud push ─────────

    private suspend fun pushUnsyncedAdditionalChargesToCloud() {
        try {
            // Groups are pushed before charges and links, which send group cloud ids read from the
            // local groups.
            val groups = repository.getUnsyncedAdditionalChargeGroups()
            if (groups.isNotEmpty()) {
                val ok = SupabaseSync.pushAdditionalChargeGroups(groups)
                // Rows are marked synced only when the push reports success; otherwise they are
                // retried next run.
                if (ok) groups.forEach { repository.markAdditionalChargeGroupSynced(it.groupId) }
            }
            val charges = repository.getUnsyncedAdditionalCharges()
            if (charges.isNotEmpty()) {
                val ok = pushAdditionalChargesResolved(charges)
                if (ok) charges.forEach { repository.markAdditionalChargeSynced(it.chargeId) }
            }
            val linkedBarcodes = repository.getAllAdditionalChargeLinkedBarcodes()
            // An exception for one barcode skips all remaining barcodes.
            linkedBarcodes.forEach { barcode -> pushChargeLinksForProduct(barcode) }
        } catch (_: Exception) {
            // Failures are ignored; rows that were not pushed stay marked as unsynced.
        }
    }

    suspend fun pushAdditionalChargesResolved(
        charges: List<com.syterix.wipos.db.entities.AdditionalCharge>
    ): Boolean {
        val groups = repository.getAllAdditionalChargeGroups()
        val cloudIdMap = groups.associate { it.groupId to it.cloudId }
        return SupabaseSync.pushAdditionalCharges(charges, cloudIdMap)
    }

    private suspend fun pushChargeLinksForProduct(barcode: String) {
        val groups = repository.getAllAdditionalChargeGroups()
        val cloudIdMap = groups.associate { it.groupId to it.cloudId }
        val links = repository.getAdditionalChargeLinksForProduct(barcode)
        // Links whose group is missing locally or has no cloud id are dropped; the push still
        // runs, even with an empty list.
        val groupCloudIds = links.mapNotNull { cloudIdMap[it.groupId] }
        SupabaseSync.pushProductAdditionalChargeLinks(barcode, groupCloudIds)
    }

    fun addCategory(name: String, photoUri: Uri?, context: Context?) {
        // The satellite check runs before any photo bytes are read, so a locked device does no
        // work.
        if (catalogLockedOnSub()) return
        // Read photo bytes immediately; upload in background.
        val rawPhoto = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null
        viewModelScope.launch {
            try {
                // The category is saved first without a photo because the upload needs the
                // categoryId it gets from this save.
                val cat = repository.saveCategory(null, name, null, true)
                val finalCat = if (context != null && rawPhoto != null) {
                    val path = uploadCategoryBytesAndSaveLocal(context, cat.categoryId, rawPhoto)
                    // A second save records the uploaded path. If the upload returns null, the
                    // category is kept without a photo rather than failing.
                    if (path != null) repository.saveCategory(cat.categoryId, cat.name, path, true) else cat
                } else cat
                // Only the final version is pushed, so the remote copy gets the photo path when
                // the upload succeeded.
                SupabaseSync.pushCategories(listOf(finalCat))
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to add category: ${e.message}") }
            }
        }
    }

    fun updateCategory(
        categoryId: String,
        oldName:    String,
        newName:    String,
        photoUri:   Uri?,
        removePhoto: Boolean,
        context:    Context?
    ) {
        if (catalogLockedOnSub()) return
        // Read photo bytes now; upload in background.
        val rawPhoto = if (context != null && photoUri != null)
            ProductImageHelper.readUriBytes(context, photoUri) else null

        // UpdateCategoryTask renames the category on its products too and keeps the photo
        // unless it is replaced or removed.
        viewModelScope.launch {
            updateCategoryTask(this@InventoryViewModel, oldName, newName, categoryId, context, rawPhoto, removePhoto)
        }
    }

    /** Deletes a category. When the repository refuses because products still
     *  reference it, a message explains why. */
    fun deleteCategory(categoryId: String, name: String) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                val deleted = repository.deleteCategory(categoryId, name)
                if (deleted) {
                    // The remote delete runs only after the local delete succeeds, so a category
                    // that still has products stays on both sides.
                    com.syterix.wipos.supabase.deleteCategory(categoryId)
                } else {
                    _uiState.update {
                        it.copy(message = "\"$name\" still has products — move or delete them first")
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to delete category: ${e.message}") }
            }
        }
    }

    /** Persists the given category order in the local repository. */
    fun reorderCategories(orderedIds: List<String>) {
        if (catalogLockedOnSub()) return
        viewModelScope.launch {
            try {
                repository.reorderCategories(orderedIds)
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Reorder failed: ${e.message}") }
            }
        }
    }

    fun clearMessage() = _uiState.update { it.copy(message = null) }

    /** Catalog edits belong to the Main device. Returns true (and sets a message)
     *  when this device is a satellite and the caller must bail out. */
    private fun catalogLockedOnSub(): Boolean {
        if (SupabaseAuth.isSatellite()) {
            _uiState.update { it.copy(message = "Products are managed on the Main device") }
            return true
        }
        return false
    }

    /**
     * Compresses a product photo, uploads it for [barcode] and keeps a local copy.
     * Returns the uploaded URL, or null after reporting the failure in the UI state.
     */
    private suspend fun uploadBytesAndSaveLocal(context: Context, barcode: String, raw: ByteArray?): String? {
        // Login and business ID are checked before compressing, so a missing session fails without
        // spending work on the image.
        val token   = SupabaseAuth.getValidToken()
        if (token == null) {
            _uiState.update { it.copy(message = "Photo upload failed — not logged in") }
            return null
        }
        val biz = SupabaseAuth.getBusinessId()
        if (biz == null) {
            _uiState.update { it.copy(message = "Photo upload failed — no business ID") }
            return null
        }
        // Each failure sets message and returns null, so callers only need to check the
        // returned URL.
        val bytes = withContext(Dispatchers.IO) { raw?.let { compressProductImage(it) } }
        if (bytes == null) {
            _uiState.update { it.copy(message = "Photo compression failed — unsupported image format") }
            return null
        }
        val url = withContext(Dispatchers.IO) { uploadProductImage(biz, barcode, bytes, token) }
        if (url == null) {
            _uiState.update { it.copy(message = "Photo upload failed — check internet connection") }
            return null
        }
        // The local copy is written only after the upload returns a URL, so a failed upload writes
        // no local file, and the saved file holds the same compressed bytes that were uploaded.
        withContext(Dispatchers.IO) { saveProductImageLocal(context, barcode, bytes) }
        return url
    }

    /**
     * Compresses a category photo, uploads it for [categoryId] and keeps a local copy.
     * Returns the uploaded URL, or null after reporting the failure in the UI state.
     */
    suspend fun uploadCategoryBytesAndSaveLocal(context: Context, categoryId: String, raw: ByteArray?): String? {
        val token   = SupabaseAuth.getValidToken()
        if (token == null) {
            _uiState.update { it.copy(message = "Photo upload failed — not logged in") }
            return null
        }
        val biz = SupabaseAuth.getBusinessId()
        if (biz == null) {
            _uiState.update { it.copy(message = "Photo upload failed — no business ID") }
            return null
        }
        val bytes = withContext(Dispatchers.IO) { raw?.let { compressCategoryBytes(it) } }
        if (bytes == null) {
            _uiState.update { it.copy(message = "Photo compression failed — unsupported image format") }
            return null
        }
        val url = withContext(Dispatchers.IO) { uploadCategoryImageUrl(biz, categoryId, bytes, token) }
        if (url == null) {
            _uiState.update { it.copy(message = "Photo upload failed — check internet connection") }
            return null
        }
        // As with products, the category copy is saved only once the upload has a URL.
        withContext(Dispatchers.IO) { saveCategoryImageLocal(context, categoryId, bytes) }
        return url
    }
}
