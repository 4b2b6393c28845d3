/*
 * A () -> Unit callback that passes null to setDeletingProduct and makes no view-model call.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiProduct

internal class DeleteProductCancelAction(
    private val deletingProduct: MutableState<UiProduct?>,
) : () -> Unit {
    override fun invoke() {
        setDeletingProduct(deletingProduct, null)
    }
}
