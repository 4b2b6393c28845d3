/*
 * A () -> Unit callback that deletes the captured category through the view model and then clears
 * the shared deleting-category state.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.viewmodel.InventoryViewModel

internal class DeleteCategoryConfirmAction(
    private val viewModel: InventoryViewModel,
    private val cat: UiCategory,
    private val deletingCategory: MutableState<UiCategory?>,
) : () -> Unit {
    override fun invoke() {
        // Both the id and the name are passed, taken from the category captured when this action
        // was built.
        viewModel.deleteCategory(cat.id, cat.name)
        setDeletingCategory(deletingCategory, null)
    }
}
