package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.CartItem

/**
 * Opens the staff picker for this line by storing its full lineId in state.
 */
internal class StaffPickerOpen(private val item: CartItem, private val staffPickerForLine: MutableState<String?>) : () -> Unit {
    /**
     * One state value holds one lineId, so tapping another line replaces the line the picker is
     * open for.
     */
    override fun invoke() {
        staffPickerForLine.value = item.lineId
    }
}
