/*
 * Reads the modifier dialog's name and price fields and either adds a modifier to the group in
 * modGroupId or copies editingMod with the new name and price, then closes the dialog. A name that
 * is blank after trimming does nothing.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.Modifier

internal class AddOrUpdateModifierAction(
    private val onAddModifier: Function3<Long, String, Double, Unit>,
    private val onUpdateModifier: Function1<Modifier, Unit>,
    private val modNameField: MutableState<String>,
    private val modPriceField: MutableState<String>,
    private val editingMod: MutableState<Modifier?>,
    private val modGroupId: MutableState<Long>,
    private val showModDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        val name = modNameField.value.trim()
        val doubleOrNull = modPriceField.value.toDoubleOrNull()
        // An empty or unparsable price, such as "1,50", is saved as 0.0 instead of being rejected.
        val price = doubleOrNull ?: 0.0
        if (name.isNotBlank()) {
            if (editingMod.value == null) {
                onAddModifier.invoke(modGroupId.value, name, price)
            } else {
                onUpdateModifier.invoke(editingMod.value!!.copy(name = name, priceAdd = price))
            }
            showModDialog.value = false
        }
    }
}
