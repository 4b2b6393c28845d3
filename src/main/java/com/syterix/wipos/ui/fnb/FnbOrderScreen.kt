/*
 * The open-order screen. It holds the dialog state and turns menu taps into requests for modifier
 * and variant lists. The lists come back as parameters, together with a version counter for each
 * kind. An effect keyed on each counter then either adds the product at once or opens the matching
 * dialog. Modifier lookups are queued, so that quick taps on several products each get a turn. The
 * layout itself is drawn by FnbOrderBoxContent, which is given the same state holders. The dialogs
 * are declared after the Scaffold, and each one shows when its holder is set. Confirming a dialog
 * calls the matching callback, and closing it clears its holders.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.Modifier as MenuModifier
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.FnbOrderWithItems
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.ui.HideSystemBars

/**
 * An open order: the menu (category rail, grid) and the order panel through FnbOrderBoxContent,
 * with the dialogs its taps open — variant picker, modifiers and charges with a note, stock
 * warnings, a line's note, and void with a reason.
 *
 * A product tap loads its modifier groups and charge groups; once that load resolves
 * (modifiersLoadVersion moves), a product with neither goes on the order at once and any other
 * opens the modifier dialog. Editing a line always opens the dialog.
 */
@Composable
fun FnbOrderScreen(
    orderWithItems: FnbOrderWithItems?,
    products: List<UiProduct>,
    stockTrackingEnabled: Boolean,
    modifiers: List<ModifierGroupWithModifiers>,
    chargeGroups: List<AdditionalChargeGroupWithCharges>,
    modifiersLoadVersion: Int,
    variants: List<ProductVariant>,
    variantsLoadVersion: Int,
    displayLabel: String,
    billRemark: String,
    onBillRemarkChange: (String) -> Unit,
    onLoadModifiers: (String) -> Unit,
    onLoadVariants: (String) -> Unit,
    onClearVariants: () -> Unit,
    onUpdateVariant: (FnbOrderItem) -> Unit,
    onAddItem: (UiProduct, List<MenuModifier>, List<AdditionalCharge>, String) -> Unit,
    onClearModifiers: () -> Unit,
    onIncrement: (FnbOrderItem) -> Unit,
    onDecrement: (FnbOrderItem) -> Unit,
    onRemove: (FnbOrderItem) -> Unit,
    onUpdateNote: (FnbOrderItem, String) -> Unit,
    onUpdateItemModifiers: (FnbOrderItem, List<MenuModifier>, List<AdditionalCharge>, String) -> Unit,
    onFireToKitchen: () -> Unit,
    onPrintBill: () -> Unit,
    onBill: () -> Unit,
    onVoid: (String) -> Unit,
    onBack: () -> Unit,
    canVoid: Boolean,
    settings: AppSettings,
    snackbarState: SnackbarHostState,
) {
    // Screen-level state, kept with remember so it lasts across recompositions but not beyond this
    // composable. Each holder that is non-null opens or drives one of the dialogs below.
    val selectedCategory = remember { mutableStateOf(FNB_ALL_CATEGORIES) }
    val searchQuery = remember { mutableStateOf("") }
    val editingModifierForItem = remember { mutableStateOf<FnbOrderItem?>(null) }
    val pendingProductForVariant = remember { mutableStateOf<UiProduct?>(null) }
    val selectedProduct = remember { mutableStateOf<UiProduct?>(null) }
    val blockedOutOfStockProduct = remember { mutableStateOf<UiProduct?>(null) }
    val pendingStockConfirm = remember { mutableStateOf<PendingStockConfirm?>(null) }
    val noteText = remember { mutableStateOf("") }
    val editingNoteForItem = remember { mutableStateOf<FnbOrderItem?>(null) }
    val pendingVariantForItemEdit = remember { mutableStateOf<FnbOrderItem?>(null) }
    // Set once a requested load has resolved, so a dialog never shows the previous product's lists.
    var showModifierDialog by remember { mutableStateOf(false) }
    var showVariantDialog by remember { mutableStateOf(false) }
    var showVoidDialog by remember { mutableStateOf(false) }
    // The item whose modifier lookup is loading, and the items tapped meanwhile in tap order: a tap
    // during a lookup waits its turn instead of overwriting selectedProduct, so each one is added.
    var lookingUp by remember { mutableStateOf<UiProduct?>(null) }
    // waitingTaps is a first-in, first-out queue. nextTap takes from its front.
    val waitingTaps = remember { mutableStateListOf<UiProduct>() }
    // Called with selectedProduct already set to the tapped product. If a lookup is running and no
    // line is being edited, the new tap joins the queue and selectedProduct goes back to the
    // product being looked up. Otherwise the selected product becomes the one being looked up and
    // its lists are requested. Example: A is loading and B is tapped. The queue becomes [B] and
    // selectedProduct is A again. An edit always requests at once. The barcode argument is used
    // only on the request path.
    fun loadModifiers(barcode: String) {
        val current = lookingUp
        if (current != null && editingModifierForItem.value == null) {
            selectedProduct.value?.let { waitingTaps += it }
            selectedProduct.value = current
        } else {
            lookingUp = selectedProduct.value
            onLoadModifiers(barcode)
        }
    }
    // Takes the oldest waiting tap, selects it and runs it through loadModifiers. When the queue
    // is empty it does nothing. It is called only when a version change finds nothing selected.
    fun nextTap() {
        waitingTaps.removeFirstOrNull()?.let { selectedProduct.value = it; loadModifiers(it.barcode) }
    }

    val items = orderWithItems?.items.orEmpty()
    // "All" comes first, followed by each non-blank category once, in the order the products first
    // use them. Example: categories Drinks, blank, Mains, Drinks give All, Drinks, Mains.
    val categories = listOf(FNB_ALL_CATEGORIES) + products.map { it.category }.filter { it.isNotBlank() }.distinct()

    // The view model bumps the version after both modifier and charge lists are in place.
    LaunchedEffect(modifiersLoadVersion) {
        // Nothing selected (an item was added or the dialog closed, and the lists were cleared): a waiting tap goes next.
        val product = selectedProduct.value ?: return@LaunchedEffect nextTap()
        // While the modifier dialog is already open, a version change does nothing, and the
        // product being looked up stays recorded.
        if (showModifierDialog) return@LaunchedEffect
        // The lookup has finished, so a later tap is requested directly instead of being queued.
        lookingUp = null
        // A new product with no modifier groups and no active charge group is added with no
        // choices and an empty note. Inactive charge groups are left out of this test. An edited
        // line always gets the dialog.
        if (editingModifierForItem.value == null && modifiers.isEmpty() && chargeGroups.none { it.group.isActive }) {
            onAddItem(product, emptyList(), emptyList(), "")
            selectedProduct.value = null
        } else {
            showModifierDialog = true
        }
    }
    // The base is either the product waiting for a variant or the product of the line whose
    // variant is being changed. Nothing happens without a base or while the picker is already
    // open.
    LaunchedEffect(variantsLoadVersion) {
        val base = pendingProductForVariant.value ?: products.find { it.barcode == pendingVariantForItemEdit.value?.productBarcode }
        if (base == null || showVariantDialog) return@LaunchedEffect
        if (variants.isNotEmpty()) {
            showVariantDialog = true
        } else if (pendingProductForVariant.value != null) {
            // A product flagged for variants with none stored is ordered as itself.
            pendingProductForVariant.value = null
            editingModifierForItem.value = null
            selectedProduct.value = base
            // The lookup goes through loadModifiers, so this product waits in the queue like a tap
            // if another lookup is running. When a line is being edited and no variants come back,
            // nothing changes here.
            loadModifiers(base.barcode)
        }
    }

    // Dismissing the dialog drops the selection and the edited line, then asks for the modifier
    // lists to be cleared.
    fun closeModifierDialog() {
        showModifierDialog = false
        selectedProduct.value = null
        editingModifierForItem.value = null
        onClearModifiers()
    }
    fun closeVariantDialog() {
        showVariantDialog = false
        pendingProductForVariant.value = null
        pendingVariantForItemEdit.value = null
        onClearVariants()
    }
    // The selected product is the variant copy, with the variant's name, price and units. Its
    // modifiers are looked up under the base barcode.
    fun addVariant(base: UiProduct, variant: ProductVariant) {
        editingModifierForItem.value = null
        selectedProduct.value = variantProduct(base, variant)
        loadModifiers(base.barcode)
    }
    // Changes the line in place: its name becomes base name plus variant name, and its unit price
    // and units become the variant's. The line's qty, modifiers and note stay as they were.
    fun editVariant(item: FnbOrderItem, base: UiProduct, variant: ProductVariant) =
        onUpdateVariant(item.copy(productNameSnapshot = variantProduct(base, variant).displayName,
            unitPrice = variant.price, variantQty = variant.qty))

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarState) },
        topBar = {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                Text(displayLabel, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (canVoid) {
                    TextButton(onClick = { showVoidDialog = true }) { Text("Void", color = MaterialTheme.colorScheme.error) }
                }
            }
        },
    ) { padding ->
        val order = orderWithItems
        // A spinner fills the body until the order has loaded.
        if (order == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            val subtotal = order.subtotal
            // Tax is worked out on the whole subtotal: 50.00 at 6% gives 3.00, for a total of
            // 53.00.
            val taxAmount = subtotal * settings.taxPercent / 100.0
            BoxWithConstraints(Modifier.fillMaxSize().padding(padding)) {
                // FnbOrderBoxContent returns a function, which is invoked here with this
                // BoxWithConstraints scope. Its onLoadModifiers goes through the local queue
                // rather than straight to the caller.
                FnbOrderBoxContent(
                    categories = categories, products = products, orderWithItems = order,
                    stockTrackingEnabled = stockTrackingEnabled, orderItems = items, subtotal = subtotal,
                    settings = settings, taxAmount = taxAmount, total = subtotal + taxAmount,
                    billRemark = billRemark, onBillRemarkChange = onBillRemarkChange,
                    onDecrement = onDecrement, onRemoveItem = onRemove,
                    onFireToKitchen = onFireToKitchen, onPrintBill = onPrintBill, onBill = onBill,
                    selectedCategory = selectedCategory, searchQuery = searchQuery,
                    onLoadVariants = onLoadVariants, onLoadModifiers = { loadModifiers(it) },
                    editingModifierForItem = editingModifierForItem,
                    pendingProductForVariant = pendingProductForVariant, selectedProduct = selectedProduct,
                    blockedOutOfStockProduct = blockedOutOfStockProduct, pendingStockConfirm = pendingStockConfirm,
                    onIncrement = onIncrement, noteText = noteText, editingNoteForItem = editingNoteForItem,
                    pendingVariantForItemEdit = pendingVariantForItemEdit,
                )(this)
            }
        }
    }

    // ── Variant picker ──
    val variantBase = pendingProductForVariant.value ?: products.find { it.barcode == pendingVariantForItemEdit.value?.productBarcode }
    // Example: a stock of 10, a line of qty 2 in a 3-unit variant (6 base units), and the edited
    // line itself left out. That leaves 4 base units. Choosing a 3-unit variant for an edited line
    // of qty 2 needs 6, so the choice is short. A new line counts as qty 1.
    if (showVariantDialog && variantBase != null) {
        // Base units left: stock less what the order's lines of this product already take, the
        // line being changed excepted.
        val remaining = variantBase.stockBalance -
            orderedBaseQty(items.filter { it.itemId != pendingVariantForItemEdit.value?.itemId }, variantBase.barcode)
        Dialog(onDismissRequest = { closeVariantDialog() }) {
            HideSystemBars()
            Surface(shape = RoundedCornerShape(20.dp), modifier = Modifier.widthIn(max = 440.dp)) {
                FnbVariantDialogContent(
                    product = variantBase, variants = variants, stockTrackingEnabled = stockTrackingEnabled,
                    remainingBase = remaining,
                    onSelect = { variant ->
                        val editing = pendingVariantForItemEdit.value
                        val short = stockTrackingEnabled && variant.qty * (editing?.qty ?: 1.0) > remaining
                        when {
                            // A short choice is only parked in pendingStockConfirm, which keeps
                            // the line, base and variant. closeVariantDialog can then clear the
                            // variant holders without losing the choice.
                            editing != null && short -> pendingStockConfirm.value = PendingStockConfirm.EditVariant(editing, variantBase, variant)
                            editing != null -> editVariant(editing, variantBase, variant)
                            short -> pendingStockConfirm.value = PendingStockConfirm.AddVariant(variantBase, variant)
                            else -> addVariant(variantBase, variant)
                        }
                        closeVariantDialog()
                    },
                    onDismiss = { closeVariantDialog() },
                )
            }
        }
    }

    // ── Modifiers, charges and note ──
    val product = selectedProduct.value
    if (showModifierDialog && product != null) {
        val editing = editingModifierForItem.value
        // Seeded once per dialog from the line being edited: its snapshot names and note.
        val selected = remember(product, editing) {
            // The snapshot names are split on ", ". In each group, every active modifier whose
            // name is in that set is preselected. Groups with no match get no entry. A modifier
            // whose own name contains ", " is never matched. For a new product the set is empty.
            mutableStateMapOf<Long, Set<Long>>().apply {
                val names = editing?.modifierNamesSnapshot?.split(", ").orEmpty().toSet()
                modifiers.forEach { g -> g.activeModifiers.filter { it.name in names }.map { it.modifierId }.toSet().takeIf { it.isNotEmpty() }?.let { put(g.group.groupId, it) } }
            }
        }
        val selectedCharges = remember(product, editing) {
            // At most one charge per group is kept: the first one whose name is in the line's
            // snapshot. All groups are checked here, including inactive ones.
            mutableStateMapOf<Long, Long>().apply {
                val names = editing?.additionalChargeNamesSnapshot?.split(", ").orEmpty().toSet()
                chargeGroups.forEach { g -> g.charges.firstOrNull { it.name in names }?.let { put(g.group.groupId, it.chargeId) } }
            }
        }
        val note = remember(product, editing) { mutableStateOf(editing?.note ?: "") }
        val activeChargeGroups = chargeGroups.filter { it.group.isActive }
        Dialog(onDismissRequest = { closeModifierDialog() }) {
            HideSystemBars()
            Surface(shape = RoundedCornerShape(20.dp), modifier = Modifier.widthIn(max = 440.dp)) {
                // allRequiredSatisfied is true when every required group has at least one modifier
                // selected. When there are no required groups it is true. On confirm, the edited
                // line is updated or a new line is added. The selection and the edited line are
                // then cleared, so the next version change moves on to the queue.
                FnbModifierDialogContent(
                    product = product,
                    modifierGroups = modifiers,
                    activeChargeGroups = activeChargeGroups,
                    selected = selected,
                    selectedCharges = selectedCharges,
                    note = note,
                    onDismiss = { closeModifierDialog() },
                    allRequiredSatisfied = modifiers.filter { it.group.required }.all { selected[it.group.groupId].orEmpty().isNotEmpty() },
                    onConfirm = { mods, charges, text ->
                        if (editing != null) onUpdateItemModifiers(editing, mods, charges, text)
                        else onAddItem(product, mods, charges, text)
                        showModifierDialog = false
                        selectedProduct.value = null
                        editingModifierForItem.value = null
                    },
                    chargeGroups = activeChargeGroups,
                    confirmText = if (editing != null) "Update" else "Add to Order",
                )
            }
        }
    }

    // ── Stock warnings ──
    blockedOutOfStockProduct.value?.let { p ->
        AlertDialog(
            onDismissRequest = { blockedOutOfStockProduct.value = null },
            title = { HideSystemBars(); Text("Out of stock") },
            text = { Text("${p.displayName} has no stock left.") },
            confirmButton = { TextButton(onClick = { blockedOutOfStockProduct.value = null }) { Text("OK") } },
        )
    }
    // The dialog names the product or the base, whichever the pending case carries. The holder is
    // cleared first on every button, so the dialog goes away on the next composition.
    pendingStockConfirm.value?.let { pending ->
        val name = when (pending) {
            is PendingStockConfirm.AddProduct -> pending.product.displayName
            is PendingStockConfirm.Increment -> pending.product.displayName
            is PendingStockConfirm.AddVariant -> pending.base.displayName
            is PendingStockConfirm.EditVariant -> pending.base.displayName
        }
        AlertDialog(
            onDismissRequest = { pendingStockConfirm.value = null },
            title = { HideSystemBars(); Text("Not enough stock") },
            text = { Text("$name does not have enough stock for this. Add it anyway?") },
            confirmButton = {
                Button(onClick = {
                    pendingStockConfirm.value = null
                    when (pending) {
                        is PendingStockConfirm.AddProduct -> if (pending.product.hasVariant) {
                            // Confirming an out-of-stock tap does what onProductTapped would have
                            // done without the stock test: it opens the variant picker or requests
                            // modifiers through the queue. Increment calls onIncrement directly,
                            // with no second check.
                            pendingProductForVariant.value = pending.product
                            onLoadVariants(pending.product.barcode)
                        } else {
                            editingModifierForItem.value = null
                            selectedProduct.value = pending.product
                            loadModifiers(pending.product.barcode)
                        }
                        is PendingStockConfirm.Increment -> onIncrement(pending.item)
                        is PendingStockConfirm.AddVariant -> addVariant(pending.base, pending.variant)
                        is PendingStockConfirm.EditVariant -> editVariant(pending.item, pending.base, pending.variant)
                    }
                }) { Text("Add anyway") }
            },
            dismissButton = { TextButton(onClick = { pendingStockConfirm.value = null }) { Text("Cancel") } },
        )
    }

    // ── A line's note ──
    editingNoteForItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = { editingNoteForItem.value = null },
            title = { HideSystemBars(); Text("Note: ${item.productNameSnapshot}") },
            text = {
                OutlinedTextField(
                    value = noteText.value, onValueChange = { noteText.value = it },
                    label = { Text("Note (e.g. no ice, extra hot)") }, modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                Button(onClick = { onUpdateNote(item, noteText.value.trim()); editingNoteForItem.value = null }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { editingNoteForItem.value = null }) { Text("Cancel") } },
        )
    }

    // ── Void: lines already in the kitchen need a reason ──
    if (showVoidDialog) {
        var reason by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showVoidDialog = false },
            title = { HideSystemBars(); Text("Void order $displayLabel?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Items have been sent to the kitchen. Give a reason to void.")
                    // The reason is kept only while this dialog is shown, so each time it opens it
                    // starts empty. Void stays disabled until the reason holds a non-blank
                    // character, and it is sent trimmed.
                    OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Reason") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                Button(
                    onClick = { showVoidDialog = false; onVoid(reason.trim()) },
                    enabled = reason.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                ) { Text("Void") }
            },
            dismissButton = { TextButton(onClick = { showVoidDialog = false }) { Text("Cancel") } },
        )
    }
}

/** The product as sold in [variant]: its price and units, its name followed by the variant's. */
private fun variantProduct(base: UiProduct, variant: ProductVariant): UiProduct =
    base.copy(displayName = "${base.displayName} (${variant.variantName})", price = variant.price, variantQty = variant.qty)
