package com.syterix.wipos.viewmodel

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteException

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.syterix.wipos.PendingCheckoutRefund
import com.syterix.wipos.commission.DiscountRuleEngine
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.model.HeldBill
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.model.ReceiptItem
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.model.UiPackageOption
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.holdBill
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.sync.PosSyncInfo
import com.syterix.wipos.sync.ServiceCatalogSync
import com.syterix.wipos.sync.SyncManager
import com.syterix.wipos.util.AppLogger

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The checkout's state holder: the cart and bill (lines, variants, packages, manual and weighed
 * items, line and bill discounts, discount rules, staff, customer, remark, tax), held bills,
 * checkout with split payments, refunds from the checkout, the close-counter report and the
 * customer book. The checkout body itself is [performCheckout] (PosViewModelCheckout.kt); the
 * other viewmodel/ files named after it hold the flows and scan handling it uses.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class PosViewModel(
    application: Application,
    internal val repository: WiPosRepository,
) : AndroidViewModel(application) {

    internal val settingsRepo = SettingsRepository(application)

    internal val _uiState = MutableStateFlow(PosUiState())
    val uiState: StateFlow<PosUiState> = _uiState.asStateFlow()

    // Buffered so an event emitted while no screen collects (a checkout finishing during a
    // recomposition) is not lost.
    internal val _events = MutableSharedFlow<PosEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<PosEvent> = _events.asSharedFlow()

    /** Eager: the scale-label parser and the checkout read the current value. */
    val settings: StateFlow<AppSettings> =
        settingsRepo.settingsFlow.stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    private val employees: StateFlow<List<Employee>> =
        ActiveEmployeeFlow(repository.observeEmployees()).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Active staff; the receipt names the bill's employee from this list. */
    fun getEmployees(): StateFlow<List<Employee>> = employees

    val products: StateFlow<List<UiProduct>> =
        UiProductListFlow(repository.observeAllActiveProducts())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val packages: StateFlow<List<UiPackage>> =
        combine(repository.observePackagesWithOptions(), repository.observeAllActiveProducts(), ::combinePackages)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val heldBillsUi: StateFlow<List<HeldBill>> =
        repository.observeHeldBills()
            .transformLatest { emitHeldBills(this, it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val syncInfo: StateFlow<PosSyncInfo> = SyncManager.syncInfo

    private val _clearSearchTick = MutableStateFlow(0)
    /** Bumped by [clearSearch] so the product search field clears itself. */
    val clearSearchTick: StateFlow<Int> = _clearSearchTick.asStateFlow()

    // ── Customers ─────────────────────────────────────────────────────────────

    private val customerQuery = MutableStateFlow("")
    val customerSearchResults: StateFlow<List<Customer>> =
        customerQuery.transformLatest { emitCustomerSearch(this, it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _allCustomers = MutableStateFlow<List<Customer>>(emptyList())
    /** Filled once [loadCustomers] is called (the customer add-on is unlocked). */
    val allCustomers: StateFlow<List<Customer>> = _allCustomers.asStateFlow()
    private var customersJob: Job? = null

    private val _customerHistory = MutableStateFlow<List<SalesMaster>>(emptyList())
    val customerHistory: StateFlow<List<SalesMaster>> = _customerHistory.asStateFlow()

    val allCustomerTags: StateFlow<List<CustomerTag>> =
        repository.observeCustomerTags().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Tags of the customer on the bill (discount rules may require one). */
    val customerTagIds: StateFlow<Set<String>> =
        CustomerPhoneFlow(_uiState).distinctUntilChanged()
            .transformLatest { emitCustomerTagIds(this, it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    private val editCustomerPhone = MutableStateFlow("")
    /** Tags of the customer opened by [beginEditCustomer]. */
    val editCustomerTagIds: StateFlow<Set<String>> =
        editCustomerPhone.transformLatest { emitEditCustomerTagIds(this, it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    val tagNameById: StateFlow<Map<String, String>> =
        CustomerTagNameMapFlow(repository.observeCustomerTags())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // ── Charges and discount rules ────────────────────────────────────────────

    private val _chargeGroupsForItem = MutableStateFlow<List<AdditionalChargeGroupWithCharges>>(emptyList())
    /** Extra-charge groups linked to the product being edited ([loadAdditionalChargesForProduct]). */
    val chargeGroupsForItem: StateFlow<List<AdditionalChargeGroupWithCharges>> = _chargeGroupsForItem.asStateFlow()

    /** The active discount rules, for the checkout's rule picker. */
    val discountRules: StateFlow<List<DiscountRule>> =
        ActiveDiscountRuleFlow(repository.observeDiscountRules())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    companion object {
        private const val TAG = "PosViewModel"

        /** Cash rounding to the nearest 5 sen (the body is FnbViewModelKt's). */
        fun roundToFiveSen(amount: Double): Double = com.syterix.wipos.viewmodel.roundToFiveSen(amount)
    }

    init {
        viewModelScope.launch {
            // A satellite's pending receipt token survives a restart, so a retried submit reuses it.
            val token = settingsRepo.getPendingReceiptToken()
            _uiState.update { it.copy(pendingReceiptToken = token) }
        }
        viewModelScope.launch {
            // Product search: the query's matches land in searchResults.
            _uiState.map { it.searchQuery }.distinctUntilChanged()
                .collectLatest { q -> emitProductSearch(UiStateUpdater(this@PosViewModel), q) }
        }
    }

    // ── Cart ──────────────────────────────────────────────────────────────────

    /** Replaces the cart; a percent bill discount follows the new subtotal. */
    private fun updateCart(transform: (List<CartItem>) -> List<CartItem>) = _uiState.update { s ->
        val items = transform(s.cartItems)
        val next = s.copy(cartItems = items)
        if (s.discountPercent > 0.0) next.copy(discountAmount = next.subtotal * s.discountPercent / 100.0) else next
    }

    private fun cartLine(product: UiProduct, qty: Double, price: Double = product.price) = CartItem(
        barcode = product.barcode, productName = product.displayName, unit = product.unit,
        unitCost = product.cost, unitPrice = price, qty = qty,
    )

    /** A tap on a product: variants open the picker, anything else adds one. */
    fun addToCart(product: UiProduct) {
        if (product.hasVariant) {
            viewModelScope.launch {
                val variants = repository.getVariantsByProduct(product.barcode)
                    .map { UiProductVariant(it.variantId, it.variantName, it.uom, it.qty, it.price) }
                _uiState.update { it.copy(pendingVariantProduct = product, pendingVariantList = variants) }
            }
        } else addToCartByProduct(product, 1.0)
    }

    /** A scanned product (see [onBarcodeScanned]). */
    fun addToCart(product: Product) = addToCart(product.toUiProduct())

    /**
     * Adds [qty] of a product at its price, onto its plain line if there is one. Weighed products
     * always get a line of their own, so two weighings stay two lines.
     */
    fun addToCartByProduct(product: UiProduct, qty: Double) {
        if (qty <= 0.0) return
        updateCart { items ->
            val idx = if (product.sellByWeight) -1 else items.indexOfFirst {
                it.barcode == product.barcode && it.variantName.isEmpty() && it.packageGroupId == null &&
                    it.unitPrice == product.price && it.additionalChargeIds.isEmpty() && it.lineDiscount == 0.0 &&
                    it.additionalChargeTotal == 0.0 && it.additionalChargeNames.isEmpty()
            }
            if (idx >= 0) items.toMutableList().also { it[idx] = it[idx].copy(qty = it[idx].qty + qty) }
            else items + cartLine(product, qty)
        }
    }

    /** An open-price item: a line of its own at [price]. */
    fun addToCartWithPrice(product: UiProduct, price: Double) = updateCart { it + cartLine(product, 1.0, price) }

    /** Called by [onBarcodeScanned] for a scale label: a line of its own at the label's weight or price. */
    fun addScaleItemToCart(product: Product, qty: Double, price: Double) =
        updateCart { it + cartLine(product.toUiProduct(), qty, price) }

    /**
     * Adds a product with its picked variant, modifiers and extra charges. Modifiers and charges
     * are per unit; their names, the takeaway mark and the note show on the line and receipt.
     */
    fun addItemWithCharges(
        product: UiProduct,
        variant: UiProductVariant?,
        modifiers: List<Modifier>,
        charges: List<AdditionalCharge>,
        quantity: Double,
        unitPrice: Double,
        note: String,
        employeeId: String?,
        takeaway: Boolean,
    ) {
        if (quantity <= 0.0) return
        val names = modifiers.map { it.name } + charges.map { it.name } +
            listOfNotNull("Takeaway".takeIf { takeaway }, note.trim().takeIf { it.isNotEmpty() })
        val line = cartLine(product, quantity, unitPrice).copy(
            variantName = variant?.name ?: "",
            unit = variant?.uom ?: product.unit,
            variantQty = variant?.qty ?: 1.0,
            unitCost = product.cost * (variant?.qty ?: 1.0),
            additionalChargeIds = charges.map { it.chargeId }.toSet(),
            additionalChargeNames = names.joinToString(", "),
            additionalChargeTotal = modifiers.sumOf { it.priceAdd } + charges.sumOf { chargePerUnit(it, unitPrice) },
            employeeId = employeeId,
        )
        updateCart { it + line }
    }

    private fun chargePerUnit(charge: AdditionalCharge, unitPrice: Double): Double =
        if (charge.valueType == "PERCENT") unitPrice * charge.value / 100.0 else charge.value

    /** The picked variant of the product in the picker; same variant twice adds to its line. */
    fun addVariantToCart(variant: UiProductVariant) {
        val product = _uiState.value.pendingVariantProduct ?: return
        updateCart { items ->
            val idx = items.indexOfFirst {
                it.barcode == product.barcode && it.variantName == variant.name && it.packageGroupId == null &&
                    it.additionalChargeIds.isEmpty() && it.additionalChargeTotal == 0.0 &&
                    it.additionalChargeNames.isEmpty() && it.lineDiscount == 0.0
            }
            if (idx >= 0) items.toMutableList().also { it[idx] = it[idx].copy(qty = it[idx].qty + 1) }
            else items + cartLine(product, 1.0, variant.price).copy(
                variantName = variant.name, unit = variant.uom, variantQty = variant.qty, unitCost = product.cost * variant.qty,
            )
        }
        dismissVariantPicker()
    }

    fun dismissVariantPicker() = _uiState.update { it.copy(pendingVariantProduct = null, pendingVariantList = emptyList()) }

    /** A line typed in at the till; it sells no stock. */
    fun addManualItem(name: String, price: Double) = updateCart {
        it + CartItem(barcode = "MANUAL", productName = name, unit = "pcs", unitCost = 0.0, unitPrice = price, qty = 1.0)
    }

    /**
     * Adds one of [option]: a line per product it holds, sharing a package group. The first line
     * carries the option's price, so the group's lines total that price.
     */
    fun addPackageOptionToCart(pkg: UiPackage, option: UiPackageOption) {
        if (!option.isAvailable || option.items.isEmpty()) {
            viewModelScope.launch { _events.emit(PosEvent.ShowMessage(option.unavailableReason ?: "${option.name} is not available")) }
            return
        }
        viewModelScope.launch {
            val group = UUID.randomUUID().toString()
            val label = "${pkg.name} - ${option.name}"
            val lines = option.items.mapIndexed { i, item ->
                val p = repository.getProductByBarcode(item.productBarcode)
                CartItem(
                    barcode = item.productBarcode, productName = item.productName, unit = p?.unit ?: "pcs",
                    unitCost = p?.itemCost ?: 0.0, unitPrice = if (i == 0) option.price / item.qty else 0.0,
                    qty = item.qty, packageGroupId = group, packageLabel = label, packageQty = 1.0,
                )
            }
            updateCart { it + lines }
        }
    }

    fun removePackageGroup(groupCode: String) = updateCart { items -> items.filter { it.packageGroupId != groupCode } }

    /** Sets how many of a package the bill holds; zero or less removes it. */
    fun updatePackageGroupQty(groupCode: String, newQty: Double) {
        if (newQty <= 0.0) return removePackageGroup(groupCode)
        updateCart { items ->
            items.map { if (it.packageGroupId == groupCode) it.copy(qty = it.qty / it.packageQty * newQty, packageQty = newQty) else it }
        }
    }

    fun removeFromCart(lineId: String) = updateCart { items -> items.filter { it.lineId != lineId } }

    /** A quantity of zero or less removes the line; a percent line discount follows the quantity. */
    fun updateQuantity(lineId: String, qty: Double) {
        if (qty <= 0.0) return removeFromCart(lineId)
        updateCart { items ->
            items.map { c ->
                if (c.lineId != lineId) c
                else c.copy(qty = qty).let { n ->
                    if (n.lineDiscountPercent > 0.0) n.copy(lineDiscount = (n.unitPrice + n.additionalChargeTotal) * qty * n.lineDiscountPercent / 100.0) else n
                }
            }
        }
    }

    /** The item editor's result for one line; a percent discount is turned into its amount. */
    fun updateCartItem(
        lineId: String, qty: Double, lineDisc: Double, lineDiscPct: Double, desc: String,
        unitPrice: Double?, chargeIds: Set<Long>, chargeNames: String, additionalChargeTotal: Double,
    ) {
        if (qty <= 0.0) return removeFromCart(lineId)
        updateCart { items ->
            items.map { c ->
                if (c.lineId != lineId) c
                else {
                    val price = unitPrice ?: c.unitPrice
                    c.copy(
                        qty = qty, unitPrice = price,
                        lineDiscountPercent = lineDiscPct,
                        lineDiscount = if (lineDiscPct > 0.0) (price + additionalChargeTotal) * qty * lineDiscPct / 100.0 else lineDisc,
                        lineDiscountDesc = desc,
                        additionalChargeIds = chargeIds, additionalChargeNames = chargeNames,
                        additionalChargeTotal = additionalChargeTotal,
                    )
                }
            }
        }
    }

    fun removeLineDiscount(lineId: String) = updateCart { items ->
        items.map { if (it.lineId == lineId) it.copy(lineDiscount = 0.0, lineDiscountPercent = 0.0, lineDiscountDesc = "") else it }
    }

    /** Clears the bill for the next sale (tax rate and cashier stay). */
    fun clearCart() {
        _uiState.update {
            PosUiState(taxPercent = it.taxPercent, cashierName = it.cashierName, searchQuery = it.searchQuery,
                searchResults = it.searchResults, isCheckingOut = it.isCheckingOut)
        }
        // The pending token belonged to this bill.
        viewModelScope.launch { settingsRepo.setPendingReceiptToken("") }
    }

    // ── Extra charges ─────────────────────────────────────────────────────────

    fun loadAdditionalChargesForProduct(productId: String) {
        viewModelScope.launch { _chargeGroupsForItem.value = repository.getAdditionalChargeGroupsForProduct(productId) }
    }

    fun clearAdditionalChargesForItem() { _chargeGroupsForItem.value = emptyList() }

    /** Ticks or unticks one charge of [chargeGroupsForItem] on a line. */
    fun toggleCharge(lineId: String, chargeId: Long) {
        val all = _chargeGroupsForItem.value.flatMap { it.charges }
        updateCart { items ->
            items.map { c ->
                if (c.lineId != lineId) c
                else {
                    val ids = if (chargeId in c.additionalChargeIds) c.additionalChargeIds - chargeId else c.additionalChargeIds + chargeId
                    val picked = all.filter { it.chargeId in ids }
                    c.copy(additionalChargeIds = ids, additionalChargeNames = picked.joinToString(", ") { it.name },
                        additionalChargeTotal = picked.sumOf { chargePerUnit(it, c.unitPrice) })
                }
            }
        }
    }

    // ── Bill: staff, remark, discounts, tax, cashier ──────────────────────────

    fun assignStaffToBill(staffId: String?) = _uiState.update { it.copy(primaryEmployeeId = staffId) }

    fun assignStaffToLine(lineId: String, staffId: String?) =
        updateCart { items -> items.map { if (it.lineId == lineId) it.copy(employeeId = staffId) else it } }

    fun setBillRemark(remark: String) = _uiState.update { it.copy(billRemark = remark) }

    /** A bill discount in RM (the dialog turns a percent into its amount); 0 clears it. */
    fun applyBillDiscount(amount: Double, desc: String) = _uiState.update {
        it.copy(discountAmount = amount.coerceAtLeast(0.0), discountPercent = 0.0, discountDesc = desc, discountRuleId = null)
    }

    /** Applies a rule if the bill qualifies (dates, customer tag, minimum spend); else says why not. */
    fun applyDiscountRule(rule: DiscountRule) {
        val s = _uiState.value
        val eval = DiscountRuleEngine.evaluate(
            listOf(rule), s.subtotal, s.customerPhone.isNotBlank(), customerTagIds.value, tagNameById.value,
            System.currentTimeMillis(),
        ).firstOrNull()
        if (eval == null || !eval.selectable) {
            viewModelScope.launch { _events.emit(PosEvent.ShowMessage(eval?.lockReason ?: "${rule.name} does not apply to this bill")) }
            return
        }
        _uiState.update {
            it.copy(discountAmount = eval.amount, discountPercent = if (rule.discountType == "PERCENT") rule.value else 0.0,
                discountDesc = rule.name, discountRuleId = rule.ruleId)
        }
    }

    fun setTaxPercent(pct: Double) = _uiState.update { it.copy(taxPercent = pct) }

    fun setCashierName(name: String) = _uiState.update { it.copy(cashierName = name) }

    fun clearSearch() {
        _uiState.update { it.copy(searchQuery = "", searchResults = emptyList()) }
        _clearSearchTick.update { it + 1 }
    }

    // ── Customer on the bill and the customer book ────────────────────────────

    fun setCustomer(name: String, phone: String) = _uiState.update { it.copy(customerName = name, customerPhone = phone) }

    fun selectCustomer(customer: Customer) = setCustomer(customer.name ?: "", customer.phone)

    fun clearCustomer() = setCustomer("", "")

    fun searchCustomers(query: String) { customerQuery.value = query }

    fun loadCustomers() {
        if (customersJob == null) customersJob = viewModelScope.launch { repository.observeCustomers().collect { _allCustomers.value = it } }
    }

    /** Saves a customer; a satellite also sends it to Main, which owns the customer book. */
    private suspend fun saveCustomer(phone: String, name: String, remark: String?): Customer {
        val c = repository.upsertCustomer(phone.trim(), name.trim(), remark)
        if (SupabaseAuth.isSatellite()) routeCustomerToMain(c.phone, c.name, c.remark)
        return c
    }

    /** Adds a customer from the checkout and puts them on the bill. */
    fun quickAddCustomer(name: String, phone: String) {
        if (phone.isBlank()) return
        viewModelScope.launch { selectCustomer(saveCustomer(phone, name, null)) }
    }

    /** A new customer with tags; the e-mail is kept as the customer's remark. */
    fun addCustomer(name: String, phone: String, email: String, tags: Set<String>) {
        if (phone.isBlank()) return
        viewModelScope.launch {
            val c = saveCustomer(phone, name, email.takeIf { it.isNotBlank() })
            tags.forEach { repository.setCustomerTag(c.phone, it, true) }
        }
    }

    /** Renames a customer; a new phone number re-keys them, keeping their tags. */
    fun updateCustomer(customerId: String, name: String, phone: String) {
        viewModelScope.launch {
            val old = repository.getCustomer(customerId)
            val newPhone = phone.trim().ifEmpty { customerId }
            saveCustomer(newPhone, name, old?.remark)
            if (newPhone != customerId) {
                repository.getTagIdsForCustomer(customerId).forEach { repository.setCustomerTag(newPhone, it, true) }
                repository.deleteCustomer(customerId)
            }
        }
    }

    fun beginEditCustomer(customerId: String) { editCustomerPhone.value = customerId }

    fun loadCustomerHistory(customerId: String) {
        viewModelScope.launch { _customerHistory.value = repository.getPurchaseHistory(customerId) }
    }

    fun deleteCustomer(id: String) {
        viewModelScope.launch { repository.deleteCustomer(id) }
    }

    fun setTagForCustomer(customerId: String, tagId: String, enabled: Boolean) {
        viewModelScope.launch { repository.setCustomerTag(customerId, tagId, enabled) }
    }

    // ── Held bills ────────────────────────────────────────────────────────────

    private fun CartItem.toSalesItem() = SalesItem(
        invoiceId = 0L, barcode = barcode,
        productNameSnapshot = if (variantName.isNotEmpty()) "$productName - $variantName" else productName,
        quantitySold = qty, variantQty = variantQty, unitCost = unitCost, unitPrice = unitPrice,
        lineDiscount = lineDiscount, lineDiscountDesc = lineDiscountDesc, lineTotal = lineTotal,
        additionalChargeNamesSnapshot = additionalChargeNames, additionalChargeTotal = additionalChargeTotal,
        packageGroupId = packageGroupId, packageLabel = packageLabel, employeeId = employeeId,
    )

    /** Parks the bill as a HELD invoice (no stock moves) under [name] and [note]. */
    fun holdBill(name: String = "", note: String = "") {
        val s = _uiState.value
        if (s.isEmpty) {
            viewModelScope.launch { _events.emit(PosEvent.ShowMessage("Cart is empty")) }
            return
        }
        viewModelScope.launch {
            val master = SalesMaster(
                invoiceNumber = "HOLD-" + System.currentTimeMillis(), subtotal = s.subtotal,
                discountAmount = s.discountAmount, discountPercent = s.discountPercent, discountDesc = s.discountDesc,
                totalAmount = s.total, taxAmount = s.taxAmount, status = "HELD",
                billRemark = note.ifBlank { s.billRemark }.takeIf { it.isNotBlank() },
                customerName = name.ifBlank { s.customerName }.takeIf { it.isNotBlank() },
                customerPhone = s.customerPhone.takeIf { it.isNotBlank() },
                cashierName = s.cashierName.takeIf { it.isNotBlank() },
                // receipt_token is unique; a held bill gets its own.
                receiptToken = UUID.randomUUID().toString(),
                primaryEmployeeId = s.primaryEmployeeId, discountRuleId = s.discountRuleId,
            )
            val id = repository.holdBill(master, s.cartItems.map { it.toSalesItem() })
            clearCart()
            _events.emit(PosEvent.HoldSuccess(id))
        }
    }

    /** Brings a held bill back into an empty cart; the held row is voided so it leaves the list. */
    fun recallBill(invoiceId: Long) {
        if (!_uiState.value.isEmpty) {
            viewModelScope.launch { _events.emit(PosEvent.ShowMessage("Hold or clear the current bill first")) }
            return
        }
        viewModelScope.launch {
            val inv = repository.getInvoiceWithItems(invoiceId) ?: return@launch
            val m = inv.invoice
            val lines = inv.items.map { si ->
                CartItem(
                    barcode = si.barcode, productName = si.productNameSnapshot,
                    unit = repository.getProductByBarcode(si.barcode)?.unit ?: "pcs",
                    unitCost = si.unitCost, unitPrice = si.unitPrice, qty = si.quantitySold, variantQty = si.variantQty,
                    lineDiscount = si.lineDiscount, lineDiscountDesc = si.lineDiscountDesc,
                    additionalChargeNames = si.additionalChargeNamesSnapshot, additionalChargeTotal = si.additionalChargeTotal,
                    packageGroupId = si.packageGroupId, packageLabel = si.packageLabel, employeeId = si.employeeId,
                )
            }
            _uiState.update {
                it.copy(cartItems = lines, customerName = m.customerName ?: "", customerPhone = m.customerPhone ?: "",
                    billRemark = m.billRemark ?: "", discountAmount = m.discountAmount, discountPercent = m.discountPercent,
                    discountDesc = m.discountDesc, discountRuleId = m.discountRuleId, primaryEmployeeId = m.primaryEmployeeId)
            }
            repository.voidHeldBill(invoiceId)
        }
    }

    fun voidHeldBill(billId: Long) {
        viewModelScope.launch { repository.voidHeldBill(billId) }
    }

    /** Held-bill rows for [masters] (body: [heldBillsFlow]). */
    suspend fun loadHeldBills(masters: List<SalesMaster>): List<HeldBill> = heldBillsFlow(masters).first()

    // ── Checkout ──────────────────────────────────────────────────────────────

    /**
     * Records the bill paid by [payments] (one leg, or a split). An empty cart is refused. When
     * money taken outside the till (QR, card) could not be saved, checkout locks until the sale is
     * retried or [unlockCheckout] is called, so the same cart is not charged twice.
     */
    fun checkout(payments: List<PaymentLine>) {
        val state = _uiState.value
        when {
            state.isEmpty -> { viewModelScope.launch { _events.emit(PosEvent.ShowMessage("Cart is empty")) }; return }
            state.isCheckingOut -> return
            state.checkoutLocked -> {
                viewModelScope.launch { _events.emit(PosEvent.ShowMessage("Checkout is locked: retry the unsaved payment first")) }
                return
            }
        }
        _uiState.update { it.copy(lastPayments = payments) }
        runCheckout(payments)
    }

    private fun runCheckout(payments: List<PaymentLine>) {
        val external = payments.any { it.method != "CASH" }
        viewModelScope.launch {
            performCheckout(_uiState.value, payments, external)
            if (external && _uiState.value.cartItems.isNotEmpty()) _uiState.update { it.copy(checkoutLocked = true) }
        }
    }

    /** Runs the last failed checkout again with the same payments. */
    fun retryFailedCheckout() {
        val s = _uiState.value
        if (s.isEmpty || s.lastPayments.isEmpty() || s.isCheckingOut) return
        runCheckout(s.lastPayments)
    }

    /** Saves again a sale whose payment was captured but not recorded. */
    fun retryUnsavedCapture(activity: Context, up: PosEvent.PaymentCaptureUnsaved) {
        if (_uiState.value.isEmpty || _uiState.value.isCheckingOut) return
        runCheckout(up.payments)
    }

    fun unlockCheckout() = _uiState.update { it.copy(checkoutLocked = false) }

    /**
     * Records the sale, retrying a busy database; a unique receipt-token clash means an earlier
     * attempt already committed it, and that sale's id is returned.
     */
    internal suspend fun recordSaleWithRetry(
        master: SalesMaster, items: List<SalesItem>, payments: List<SalesPayment>, commissions: List<SalesItemCommission?>,
    ): Long {
        var attempt = 0
        while (true) {
            try {
                return repository.recordSale(master, items, payments, commissions)
            } catch (e: SQLiteConstraintException) {
                repository.getSaleByReceiptToken(master.receiptToken)?.let { return it.invoiceId }
                throw e
            } catch (e: SQLiteException) {
                if (++attempt >= 3) throw e
                AppLogger.w(TAG, "recordSale retry $attempt: ${e.message}")
                delay(200L * attempt)
            }
        }
    }

    /** Receipt lines of the cart; a FOC bill prints zero prices. */
    fun buildReceiptItems(items: List<CartItem>, isFoc: Boolean): List<ReceiptItem> = items.map { c ->
        ReceiptItem(
            name = if (c.variantName.isNotEmpty()) "${c.productName} - ${c.variantName}" else c.productName,
            qty = c.qty, unit = c.unit,
            unitPrice = if (isFoc) 0.0 else c.unitPrice,
            lineDiscount = c.lineDiscount, lineDiscountDesc = c.lineDiscountDesc,
            lineTotal = if (isFoc) 0.0 else c.lineTotal,
            additionalChargeNames = c.additionalChargeNames,
            additionalChargeTotal = if (isFoc) 0.0 else c.additionalChargeTotal,
        )
    }

    /** Refunds the picked lines of an invoice from the checkout; [onDone] gets the refund's receipt. */
    internal fun recordCheckoutRefund(p: PendingCheckoutRefund, method: String, onDone: (ReceiptSnapshot) -> Unit) {
        viewModelScope.launch {
            val ack = refundInvoiceItems(repository, p.invoice.invoiceId, p.itemIds, p.reason, p.returnStock, p.noReturnReason, method)
            if (!ack.ok) return@launch _events.emit(PosEvent.ShowMessage("Refund failed: ${ack.error}"))
            (buildReceiptSnapshotFor(repository, ack.refundInvoiceNumber) ?: refundReceiptOf(ack))?.let(onDone)
        }
    }

    // ── Counter, order display, sync ──────────────────────────────────────────

    /**
     * The close-counter (Z) report from [openedAt] to now: payments by method, completed sales,
     * discounts and the session's cash in/out. A Main device passes its own [terminalId] so the
     * satellites' sales it holds are left out.
     */
    suspend fun buildCounterReport(
        sessionId: Long, openedAt: Long, openingCash: Double, storeName: String, terminalId: String?,
    ): CloseCounterReport {
        val now = System.currentTimeMillis()
        val invoices = if (terminalId != null) repository.getCompletedInvoicesInRangeForTerminal(openedAt, now, terminalId)
            else repository.getCompletedInvoicesInRange(openedAt, now)
        val byMethod = (if (terminalId != null) repository.getPaymentTotalsInRangeForTerminal(openedAt, now, terminalId)
            else repository.getPaymentTotalsInRange(openedAt, now)).associate { it.method to it.total }
        val moves = repository.getCashMovementTotals(sessionId)
        return CloseCounterReport(
            storeName = storeName, openedAt = openedAt, closedAt = now, openingCash = openingCash,
            cashTotal = byMethod["CASH"] ?: 0.0, qrTotal = byMethod["QR"] ?: 0.0, cardTotal = byMethod["CARD"] ?: 0.0,
            netTotal = invoices.sumOf { it.totalAmount }, txCount = invoices.size,
            totalDiscount = invoices.sumOf { it.discountAmount }, cashIn = moves.cashIn, cashOut = moves.cashOut,
        )
    }

    /** Builds the report of the open counter session and hands it to [onReport]. */
    fun closeCounter(onReport: (CloseCounterReport) -> Unit) {
        viewModelScope.launch {
            val s = settingsRepo.getSettings()
            val deviceId = if (SupabaseAuth.deviceRole == SupabaseAuth.DeviceRole.MAIN)
                SupabaseAuth.getOrCreateDeviceId(getApplication()) else null
            onReport(buildCounterReport(s.currentSessionId, s.counterOpenedAt, s.counterOpeningCash, s.storeName, deviceId))
        }
    }

    fun markOdsReady(id: Long) {
        viewModelScope.launch { repository.markOdsOrderReady(id) }
    }

    fun refreshServiceCatalog() {
        viewModelScope.launch {
            try { ServiceCatalogSync.run(repository) } catch (e: Exception) { AppLogger.w(TAG, "service catalogue refresh failed: ${e.message}") }
        }
    }

    /** Asks the sync worker to run now. */
    fun manualSync() = SyncManager.requestSync(getApplication())
}

/** The POS grid's view of a product. */
private fun Product.toUiProduct() = UiProduct(
    barcode = barcode, displayName = productName, price = sellingPrice, stockBalance = stockBalance, unit = unit,
    category = category, description = description, backorderEnabled = backorderEnabled, cost = itemCost,
    lowStockAlert = lowStockAlert, sellByWeight = sellByWeight, hasVariant = hasVariant, imageUrl = imageUrl,
    useScaleBarcode = useScaleBarcode,
)
