/*
 * Provides a customer picker composable that forwards every argument unchanged to
 * PhoneSearchDialog, so searching, selecting, adding a new customer and dismissing all behave
 * exactly as in that dialog, and a preview renders it empty.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.ui.customers.PhoneSearchDialog
import com.syterix.wipos.ui.theme.WiPOSTheme

@Composable
fun CustomerPickerDialog(
    results: List<Customer>,
    onQueryChange: (String) -> Unit,
    onSelect: (Customer) -> Unit,
    onAddNew: (name: String, email: String, phone: String, tagUuids: Set<String>) -> Unit,
    onDismiss: () -> Unit,
    allTags: List<CustomerTag> = emptyList(),
) {
    // Delegates to PhoneSearchDialog.
    PhoneSearchDialog(
        results = results,
        onQueryChange = onQueryChange,
        onSelect = onSelect,
        onAddNew = onAddNew,
        onDismiss = onDismiss,
        allTags = allTags,
    )
}

@Preview
@Composable
private fun CustomerPickerDialogPreview() {
    // The preview passes no-op callbacks and omits allTags, so the default empty tag list applies.
    WiPOSTheme { CustomerPickerDialog(results = emptyList(), onQueryChange = {}, onSelect = {}, onAddNew = { _,_,_,_ -> }, onDismiss = {}) }
}
