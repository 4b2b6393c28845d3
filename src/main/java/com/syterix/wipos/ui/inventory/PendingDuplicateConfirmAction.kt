/*
 * A () -> Unit callback that saves a product held back as a duplicate. It also queues that
 * product's variants, and it closes both the duplicate prompt and the product form.
 */
package com.syterix.wipos.ui.inventory

import android.content.Context
import androidx.compose.runtime.MutableState
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.viewmodel.InventoryViewModel

internal class PendingDuplicateConfirmAction(
    private val dup: PendingDuplicate,
    private val viewModel: InventoryViewModel,
    private val context: Context,
    private val fnbEnabled: Boolean,
    private val pendingVariantSave: MutableState<Pair<String, List<UiProductVariant>>?>,
    private val pendingDuplicate: MutableState<PendingDuplicate?>,
    private val showProductForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A non-null originalBarcode means the barcode was edited, so the product is saved under
        // the new code instead of being updated in place.
        if (dup.originalBarcode != null) {
            viewModel.changeBarcodeProduct(dup.originalBarcode, dup.entity, context, dup.photoUri)
        } else {
            viewModel.updateProduct(dup.entity, context, dup.photoUri)
        }
        // The variants are not saved here; the barcode and variant list are stored as a pair in
        // shared state for later handling.
        setPendingVariantSave(pendingVariantSave, dup.ui.barcode to dup.variants)
        // Linked groups are written only when fnbEnabled is true; otherwise dup.linkedGroupIds is
        // ignored.
        if (fnbEnabled) viewModel.setLinkedGroups(dup.ui.barcode, dup.linkedGroupIds)
        // The duplicate state and the form are closed only after every save call has been issued.
        setPendingDuplicate(pendingDuplicate, null)
        setShowProductForm(showProductForm, false)
    }
}
