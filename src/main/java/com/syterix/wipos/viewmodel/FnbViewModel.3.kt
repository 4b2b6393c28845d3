package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.repository.WiPosRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FnbViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: WiPosRepository

    private val _uiState = MutableStateFlow(FnbUiState())

    private val tables: StateFlow<List<FnbTableWithOrders>>

    val currentOrderWithItems: StateFlow<FnbOrderWithItems?>

    private val _modifiersForProduct = MutableStateFlow<List<ModifierGroupWithModifiers>>(emptyList())
    private val _chargeGroupsForProduct = MutableStateFlow<List<AdditionalChargeGroupWithCharges>>(emptyList())
    /**
     * Counter bumped after every load or clear, so observers see a fresh emission even when the
     * new lists equal the old ones, which a StateFlow would otherwise drop as unchanged.
     */
    private val _modifiersLoadVersion = MutableStateFlow(0)

    fun loadModifiersForProduct(barcode: String) {
        viewModelScope.launch {
            _modifiersForProduct.value = repository.getModifierGroupsForProduct(barcode)
            _chargeGroupsForProduct.value = repository.getAdditionalChargeGroupsForProduct(barcode)
            // Bumped only after both lists are assigned, so anything keyed on the version sees
            // modifiers and charges from the same barcode.
            _modifiersLoadVersion.value++
        }
    }

    fun clearModifiersForProduct() {
        _modifiersForProduct.value = emptyList()
        _chargeGroupsForProduct.value = emptyList()
        _modifiersLoadVersion.value++
    }

    /**
     * Resolves an AdditionalCharge to a flat per-unit amount.
     * PERCENT charges are taken as a percentage of the given unit price.
     */
    private fun resolvedChargePerUnit(charge: AdditionalCharge, unitPrice: Double): Double =
        if (charge.valueType == "PERCENT") unitPrice * charge.value / 100.0
        else charge.value

    fun addItem(product: UiProduct, selectedModifiers: List<Modifier> = emptyList(), selectedCharges: List<AdditionalCharge> = emptyList(), note: String = "") {
        // Silently does nothing when no order is open.
        val orderId = _uiState.value.currentOrderId ?: return
        viewModelScope.launch {
            applyAddItem(selectedModifiers, selectedCharges, product, orderId, note)
        }
    }

    fun incrementItemQty(item: FnbOrderItem) {
        viewModelScope.launch {
            applyIncrementItemQty(item)
        }
    }

    fun decrementItemQty(item: FnbOrderItem) {
        viewModelScope.launch {
            applyDecrementItemQty(item)
        }
    }

    fun removeItem(item: FnbOrderItem) {
        viewModelScope.launch {
            repository.deleteFnbOrderItem(item)
        }
    }

    fun updateItemNote(item: FnbOrderItem, note: String) {
        viewModelScope.launch {
            repository.updateFnbOrderItemNote(item.itemId, note)
        }
    }

    fun updateItemVariant(item: FnbOrderItem) {
        viewModelScope.launch {
            applyUpdateItemVariant(item)
        }
    }

    fun updateItemModifiers(
        item: FnbOrderItem,
        selectedModifiers: List<Modifier>,
        selectedCharges: List<AdditionalCharge> = emptyList(),
        note: String
    ) {
        viewModelScope.launch {
            applyUpdateItemModifiers(selectedModifiers, selectedCharges, item, note)
        }
    }

    fun fireToKitchen(
        tableName: String,
        onPrint: suspend (tableName: String, firedItems: List<FnbOrderItem>) -> Unit
    ) {
        val orderId = _uiState.value.currentOrderId ?: return
        viewModelScope.launch {
            // Fires from the last emitted snapshot of the order, not a fresh read, so items added
            // since that emission are left for the next fire.
            val ow = currentOrderWithItems.value ?: return@launch
            val firedItems = ow.unFiredItems
            if (firedItems.isEmpty()) {
                _uiState.update { it.copy(message = "No new items to fire") }
                return@launch
            }
            // Printing runs before the items are marked fired; if onPrint throws, the order is
            // left unmarked and the same items can be fired again.
            onPrint(tableName, firedItems)
            repository.markAllFnbItemsFired(orderId)
        }
    }

    fun checkVoidRequiresReason(): Boolean {
        // A reason is needed only once any item has reached the kitchen; with no current order
        // this is false.
        return currentOrderWithItems.value?.items?.any { it.firedToKitchen } == true
    }

    fun voidOrder(reason: String = "") {
        val state = _uiState.value
        val orderId = state.currentOrderId ?: return
        val tableId = state.selectedTableId ?: return
        // Resolved from the table list before launching; an unknown table id counts as not a
        // takeaway table.
        val isTemporaryTakeawayTable = tables.value.firstOrNull { it.table.tableId == tableId }?.table?.section == "_takeaway_"
        viewModelScope.launch {
            applyVoidOrder(reason, orderId, isTemporaryTakeawayTable, tableId)
        }
    }

}
