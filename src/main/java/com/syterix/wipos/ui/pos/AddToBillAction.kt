package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState

/**
 * Add Item to Bill button handler.
 *
 * When the user clicks Add Item to Bill, this passes to [onAddToBill]:
 * - itemName: the trimmed text from itemNameState
 * - price: the calculated result
 */
class AddToBillAction(
    private val itemNameState: MutableState<String>,
    private val derResult: Double,
    private val onAddToBill: (String, Double) -> Unit
) {

    fun addToBill() {
        // Read when clicked, so the latest typed name is sent, even if blank.
        val itemName = itemNameState.value.trim()
        // The price was fixed at construction, unlike the name.
        onAddToBill(itemName, derResult)
    }
}
