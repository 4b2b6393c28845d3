/*
 * Moves the category at idx one place down the list by swapping it with the next one, then sends
 * the complete new id order to the view model. At the last index nothing is sent.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.viewmodel.InventoryViewModel

internal fun InventoryScreenReorderCategories(
    idx: Int,
    viewModel: InventoryViewModel,
    categoriesState: State<List<UiCategory>>,
) {
    val categories by categoriesState
    // Example: with ids [a, b, c] and idx 0, the new order is [b, a, c]. With idx 2, which equals
    // lastIndex, nothing is sent.
    if (idx < categories.lastIndex) {
                                            // The swap happens on a copy, so the state's list is
                                            // left alone and only the view model receives the new
                                            // order.
                                            val mutable = categories.toMutableList()
                                            val tmp = mutable[idx]
                                            mutable[idx] = mutable[idx + 1]
                                            mutable[idx + 1] = tmp
                                            viewModel.reorderCategories(mutable.map { it.id })
                                        }
}
