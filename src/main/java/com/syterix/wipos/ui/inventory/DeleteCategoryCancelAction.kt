/*
 * A plain () -> Unit callback that passes null to setDeletingCategory and makes no view-model
 * call.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiCategory

internal class DeleteCategoryCancelAction(
    private val deletingCategory: MutableState<UiCategory?>,
) : () -> Unit {
    override fun invoke() {
        setDeletingCategory(deletingCategory, null)
    }
}
