package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiCategory
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.ui.HideSystemBars
import java.util.Locale

/** Add AND Edit Product Dialog — pre-fills when [product] != null */
@Composable
fun ProductFormDialog(
    product: UiProduct?,
    categories: List<UiCategory>,
    initialVariants: List<UiProductVariant> = emptyList(),
    fnbEnabled: Boolean = false,
    allModifierGroups: List<ModifierGroupWithModifiers> = emptyList(),
    initialLinkedGroupIds: Set<Long> = emptySet(),
    /** Tier flag. */
    isPremium: Boolean = false,
    /** When true, saving is blocked. */
    isLocked: Boolean = false,
    /** The effective product limit. */
    productLimit: Int = 200,
    onDismiss: () -> Unit,
    onSave: (UiProduct, List<UiProductVariant>, android.net.Uri?, Set<Long>) -> Unit
) {
    // Edit mode is decided once from the argument. It drives the pre-fill below, and the
    // `product!!` reads are guarded by it.
    val isEdit = product != null
    val displayNameState = remember { mutableStateOf(product?.displayName ?: "") }
    val descriptionState = remember { mutableStateOf(product?.description ?: "") }
    val barcodeState     = remember { mutableStateOf(product?.barcode     ?: "") }
    // A new product takes the first category's name, or "" when the category list is empty.
    val categoryState    = remember { mutableStateOf(product?.category    ?: (categories.firstOrNull()?.name ?: "")) }
    // The stored price is shown with two decimals, e.g. 3.5 becomes "3.50". A new product starts
    // blank, so it fails validation until a price is typed.
    val priceState       = remember { mutableStateOf(if (isEdit) "%.2f".format(Locale.ROOT, product!!.price) else "") }
    val costState        = remember { mutableStateOf(if (isEdit) "%.2f".format(Locale.ROOT, product!!.cost) else "") }
    val unitState        = remember { mutableStateOf(product?.unit ?: "") } // empty for new products
    val stockState       = remember { mutableStateOf(if (isEdit) {
        val v = product!!.stockBalance
        // Whole stock values drop the decimals and fractional ones keep two, e.g. 12.0 shows "12"
        // and 2.5 shows "2.50".
        if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(Locale.ROOT, v)
    } else "0") }
    val backorderEnabledState = remember { mutableStateOf(product?.backorderEnabled ?: false) }
    // Products without a stored alert level start at 5, the same fallback used on save.
    val lowStockAlertState    = remember { mutableStateOf((product?.lowStockAlert ?: 5).toString()) }
    val sellByWeightState = remember { mutableStateOf(product?.sellByWeight ?: false) }
    // Variants in the draft — loaded from existing product, or empty list
    val hasVariantState =
        remember { mutableStateOf(product?.hasVariant ?: false) }
    val useScaleBarcodeState =
        remember { mutableStateOf(product?.useScaleBarcode ?: false) }
    // This is seeded only from the variants present at first composition. The remember has no key,
    // so later changes to initialVariants reach the list only through the effect below.
    val variantDrafts   = remember {
        mutableStateListOf<VariantDraft>().apply {
            addAll(initialVariants.map { v ->
                VariantDraft(
                    id       = v.id,
                    name     = v.name,
                    uom      = v.uom,
                    qtyText  = if (v.qty == v.qty.toLong().toDouble()) v.qty.toLong().toString() else "%.2f".format(Locale.ROOT, v.qty),
                    priceText = "%.2f".format(Locale.ROOT, v.price)
                )
            })
        }
    }
    // Watch initialVariants and, once they arrive, overwrite variantDrafts so the edit form
    // shows them. Uses a "seeded" flag so user additions/edits after this load are preserved.
    val variantDraftsSeeded = remember { mutableStateOf(initialVariants.isNotEmpty()) }
    // Seeding happens at most once. The flag starts true when variants were already present, and
    // it is set after the first late load, so later emissions never overwrite user edits. A late
    // load also switches the variant toggle on.
    androidx.compose.runtime.LaunchedEffect(initialVariants) {
        if (!variantDraftsSeeded.value && initialVariants.isNotEmpty()) {
            variantDrafts.clear()
            variantDrafts.addAll(initialVariants.map { v ->
                VariantDraft(
                    id       = v.id,
                    name     = v.name,
                    uom      = v.uom,
                    qtyText  = if (v.qty == v.qty.toLong().toDouble()) v.qty.toLong().toString() else "%.2f".format(Locale.ROOT, v.qty),
                    priceText = "%.2f".format(Locale.ROOT, v.price)
                )
            })
            hasVariantState.value = true
            variantDraftsSeeded.value = true
        }
    }
    // Keyed on initialLinkedGroupIds, so a new set from the caller replaces the user's current
    // modifier-group selection.
    val selectedGroupIds = remember(initialLinkedGroupIds) { mutableStateOf(initialLinkedGroupIds) }

    // These flags change only inside attemptSave, so fields show no form-level errors until the
    // first save attempt.
    var nameError         by remember { mutableStateOf(false) }
    var barcodeError      by remember { mutableStateOf(false) }
    var priceError        by remember { mutableStateOf(false) }
    var unitError         by remember { mutableStateOf(false) }
    var variantListError  by remember { mutableStateOf(false) }
    var catMenuOpen       by remember { mutableStateOf(false) }

    // Every flag is recomputed on each attempt, so errors the user has fixed clear on the next
    // tap.
    fun attemptSave() {
        // Block save while locked
        if (isLocked) return
        nameError        = displayNameState.value.isBlank()
        barcodeError     = barcodeState.value.isBlank()
        // A product with variants needs no base price, because it is saved as 0.0 below.
        priceError       = !hasVariantState.value && priceState.value.toDoubleOrNull() == null
        // Unit required only in Retail mode; F&B defaults to "pcs" if blank
        unitError        = !fnbEnabled && unitState.value.isBlank()
        // Turning variants on with no rows blocks the save.
        variantListError = hasVariantState.value && variantDrafts.isEmpty()
        // This has no error flag of its own, because each VariantEditorRow already marks a blank
        // name or a bad price live.
        val variantsIncomplete = hasVariantState.value && variantDrafts.any {
            it.name.isBlank() || it.priceText.toDoubleOrNull() == null
        }

        // On success this only calls onSave. Closing the dialog is left to the caller.
        if (!nameError && !barcodeError && !priceError && !unitError
            && !variantListError && !variantsIncomplete) {
            // F&B: default blank unit to "pcs" so the save isn't rejected
            val resolvedUnit = if (fnbEnabled && unitState.value.isBlank()) "pcs" else unitState.value.trim()
            val resolvedVariants: List<UiProductVariant> =
                if (hasVariantState.value) variantDrafts.map { d ->
                    UiProductVariant(
                        id    = d.id,
                        name  = d.name.trim(),
                        uom   = d.uom.trim().ifBlank { resolvedUnit },
                        qty   = d.qtyText.toDoubleOrNull() ?: 1.0,
                        price = d.priceText.toDouble()
                    )
                } else emptyList()

            // Weight-sold and scale-barcode products save stock 0, backorder on and low-stock
            // alert 0. F&B mode always saves sellByWeight false. A negative alert is clamped to 0,
            // and unreadable text falls back to 5.
            val newProduct = UiProduct(
                barcode          = barcodeState.value.trim(),
                displayName      = displayNameState.value.trim(),
                price            = if (hasVariantState.value) 0.0 else priceState.value.toDouble(),
                stockBalance     = if (sellByWeightState.value || useScaleBarcodeState.value) 0.0 else (stockState.value.toDoubleOrNull() ?: 0.0),
                unit             = resolvedUnit,
                category         = categoryState.value,
                description      = descriptionState.value.trim(),
                backorderEnabled = if (sellByWeightState.value || useScaleBarcodeState.value) true else backorderEnabledState.value,
                cost             = costState.value.toDoubleOrNull() ?: 0.0,
                lowStockAlert    = if (sellByWeightState.value || useScaleBarcodeState.value) 0
                                   else lowStockAlertState.value.toIntOrNull()?.coerceAtLeast(0) ?: 5,
                sellByWeight     = if (fnbEnabled) false else sellByWeightState.value,
                hasVariant       = hasVariantState.value,
                imageUrl          = product?.imageUrl,
                useScaleBarcode  = useScaleBarcodeState.value
            )
            // The image Uri is always null from this form, and any existing image is kept through
            // imageUrl above.
            onSave(newProduct, resolvedVariants, null, selectedGroupIds.value)
        }
    }

    // Responsive width: 94% of the screen in portrait, 60% in landscape
    val configuration  = LocalConfiguration.current
    // Treat as portrait when the screen is taller than it's wide
    val isPortrait     = configuration.screenHeightDp > configuration.screenWidthDp

    // Turning off the platform default width lets the Surface's fractional width take effect, 94%
    // in portrait and 60% in landscape.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        HideSystemBars()
        Surface(
            modifier = Modifier
                .fillMaxWidth(if (isPortrait) 0.94f else 0.6f)
                .fillMaxHeight(0.92f),
            shape = RoundedCornerShape(16.dp)
        ) {
            ProductFormDialogContent(
                isPortrait = isPortrait,
                isEdit = isEdit,
                isLocked = isLocked,
                productLimit = productLimit,
                fnbEnabled = fnbEnabled,
                variantDrafts = variantDrafts,
                isPremium = isPremium,
                allModifierGroups = allModifierGroups,
                displayNameState = displayNameState,
                nameError = nameError,
                descriptionState = descriptionState,
                barcodeState = barcodeState,
                barcodeError = barcodeError,
                unitState = unitState,
                unitError = unitError,
                hasVariantState = hasVariantState,
                priceState = priceState,
                priceError = priceError,
                costState = costState,
                catMenuOpen = catMenuOpen,
                onCatMenuOpenChange = { catMenuOpen = it },
                categoryState = categoryState,
                categories = categories,
                sellByWeightState = sellByWeightState,
                useScaleBarcodeState = useScaleBarcodeState,
                variantListError = variantListError,
                stockState = stockState,
                lowStockAlertState = lowStockAlertState,
                backorderEnabledState = backorderEnabledState,
                selectedGroupIds = selectedGroupIds,
                onSave = onSave,
                product = product,
                onDismiss = onDismiss,
                onAttemptSave = { attemptSave() },
            )
        }
    }
}

/**
 * Body of [ProductFormDialog]: the fields over the caller's state holders, then Cancel / Save.
 * Save goes through [onAttemptSave], which validates and calls onSave; [onSave] and [product]
 * are handed in for that caller's sake only.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun ProductFormDialogContent(
    isPortrait: Boolean,
    isEdit: Boolean,
    isLocked: Boolean,
    productLimit: Int,
    fnbEnabled: Boolean,
    variantDrafts: SnapshotStateList<VariantDraft>,
    isPremium: Boolean,
    allModifierGroups: List<ModifierGroupWithModifiers>,
    displayNameState: MutableState<String>,
    nameError: Boolean,
    descriptionState: MutableState<String>,
    barcodeState: MutableState<String>,
    barcodeError: Boolean,
    unitState: MutableState<String>,
    unitError: Boolean,
    hasVariantState: MutableState<Boolean>,
    priceState: MutableState<String>,
    priceError: Boolean,
    costState: MutableState<String>,
    catMenuOpen: Boolean,
    onCatMenuOpenChange: (Boolean) -> Unit,
    categoryState: MutableState<String>,
    categories: List<UiCategory>,
    sellByWeightState: MutableState<Boolean>,
    useScaleBarcodeState: MutableState<Boolean>,
    variantListError: Boolean,
    stockState: MutableState<String>,
    lowStockAlertState: MutableState<String>,
    backorderEnabledState: MutableState<Boolean>,
    selectedGroupIds: MutableState<Set<Long>>,
    onSave: (UiProduct, List<UiProductVariant>, android.net.Uri?, Set<Long>) -> Unit,
    product: UiProduct?,
    onDismiss: () -> Unit,
    onAttemptSave: () -> Unit,
) {
    // Weighed and scale-barcode products keep no stock, so their stock fields are hidden.
    val stockUntracked = sellByWeightState.value || useScaleBarcodeState.value
    Column(Modifier.padding(20.dp)) {
        Text(if (isEdit) "Edit Product" else "Add Product", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        if (isLocked) {
            Spacer(Modifier.height(8.dp))
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.errorContainer) {
                Text(
                    "Free plan limit reached ($productLimit products). Upgrade to Premium to add more.",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(displayNameState.value, { displayNameState.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Product name *") }, isError = nameError, singleLine = true)
            OutlinedTextField(descriptionState.value, { descriptionState.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Description") })
            OutlinedTextField(barcodeState.value, { barcodeState.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Barcode *") }, isError = barcodeError, singleLine = true)
            Box {
                OutlinedButton(onClick = { onCatMenuOpenChange(true) }, modifier = Modifier.fillMaxWidth()) {
                    Text(categoryState.value.ifBlank { "Choose a category" }, modifier = Modifier.weight(1f))
                    Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                }
                DropdownMenu(expanded = catMenuOpen, onDismissRequest = { onCatMenuOpenChange(false) }) {
                    categories.forEach { cat ->
                        DropdownMenuItem(text = { Text(cat.name) }, onClick = {
                            categoryState.value = cat.name
                            onCatMenuOpenChange(false)
                        })
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A product with variants is priced per variant, so its base price is hidden.
                if (!hasVariantState.value) OutlinedTextField(priceState.value, { priceState.value = it }, Modifier.weight(1f),
                    label = { Text("Price (RM) *") }, isError = priceError, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(costState.value, { costState.value = it }, Modifier.weight(1f),
                    label = { Text("Cost (RM)") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(unitState.value, { unitState.value = it }, Modifier.weight(1f),
                    label = { Text(if (fnbEnabled) "Unit" else "Unit *") }, isError = unitError, singleLine = true)
            }
            FormSwitchRow("Has variants", hasVariantState)
            if (!fnbEnabled) {
                FormSwitchRow("Sell by weight", sellByWeightState)
                FormSwitchRow("Use scale barcode", useScaleBarcodeState)
            }
            if (!stockUntracked) {
                if (!isPremium) StockTrackingUpsellNote()
                else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(stockState.value, { stockState.value = it }, Modifier.weight(1f),
                            label = { Text("Stock") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                        OutlinedTextField(lowStockAlertState.value, { lowStockAlertState.value = it }, Modifier.weight(1f),
                            label = { Text("Low-stock alert") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    }
                    FormSwitchRow("Allow selling below zero stock", backorderEnabledState)
                }
            }
            if (hasVariantState.value) {
                variantDrafts.forEachIndexed { i, draft ->
                    VariantEditorRow(draft, onChange = { variantDrafts[i] = it }, onDelete = { variantDrafts.removeAt(i) })
                }
                if (variantListError) Text("Add at least one variant", color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { variantDrafts.add(VariantDraft()) }) { Text("+ Add variant", color = VariantAddColor) }
            }
            if (fnbEnabled && allModifierGroups.isNotEmpty()) {
                Text("Modifier groups", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                allModifierGroups.forEach { gwm ->
                    val id = gwm.group.groupId
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = id in selectedGroupIds.value, onCheckedChange = { on ->
                            selectedGroupIds.value = if (on) selectedGroupIds.value + id else selectedGroupIds.value - id
                        })
                        Text(gwm.group.name)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            Button(onClick = onAttemptSave, enabled = !isLocked) { Text("Save") }
        }
    }
}

@Composable
private fun FormSwitchRow(label: String, state: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

@Composable
private fun StockTrackingUpsellNote() {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.secondaryContainer
    ) {
        Text(
            text = "Stock tracking is available on Premium.",
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer
        )
    }
}

/** One editable variant card: name + delete on top, unit / qty / price below. */
@Composable
private fun VariantEditorRow(
    draft: VariantDraft,
    onChange: (VariantDraft) -> Unit,
    onDelete: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(
                    value = draft.name,
                    onValueChange = { onChange(draft.copy(name = it)) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Variant name") },
                    placeholder = { Text("e.g. Large") },
                    isError = draft.name.isBlank(),
                    singleLine = true
                )
                IconButton(onClick = onDelete, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove variant")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = draft.uom,
                    onValueChange = { onChange(draft.copy(uom = it)) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Unit") },
                    placeholder = { Text("pcs") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = draft.qtyText,
                    onValueChange = { onChange(draft.copy(qtyText = it)) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Qty") },
                    placeholder = { Text("1") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                OutlinedTextField(
                    value = draft.priceText,
                    onValueChange = { onChange(draft.copy(priceText = it)) },
                    modifier = Modifier.weight(1.2f),
                    label = { Text("Price") },
                    isError = draft.priceText.toDoubleOrNull() == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
            }
        }
    }
}

private val VariantAddColor = Color(0xFFD97706)
