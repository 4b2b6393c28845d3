/*
 * Clears the blocked out-of-stock product by setting the shared holder to null when invoked.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiProduct

internal class ClearBlockedOutOfStockProduct(
    private val blockedOutOfStockProductState: MutableState<UiProduct?>
) : () -> Unit {
    override fun invoke() {
        blockedOutOfStockProductState.value = null
    }
}
