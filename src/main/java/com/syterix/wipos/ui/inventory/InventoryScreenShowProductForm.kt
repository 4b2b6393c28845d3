/*
 * Opens the product form by setting the caller's flag to true; the form appears wherever that flag
 * is observed.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal fun InventoryScreenShowProductForm(showProductFormState: MutableState<Boolean>) {
    var showProductForm by showProductFormState
    showProductForm = true
}
