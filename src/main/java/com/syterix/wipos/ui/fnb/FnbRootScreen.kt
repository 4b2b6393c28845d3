/*
 * Runs the food-and-beverage flow as a small screen state machine: it collects the FnbViewModel
 * flows, shows one sub-screen at a time and maps each sub-screen callback onto a view model
 * action. Local remembered state holds the current screen, the bill remark, the last checkout
 * result and the table being reserved. One-shot signals from the view model (toast text, checkout
 * success, navigate-to-order) are handled in LaunchedEffect blocks, and each block clears its
 * signal after acting. The payment-success and reservation dialogs are drawn on top of whichever
 * screen is current. Back presses step up the hierarchy: Bill to Order, Order to Tables, and
 * Tables exits.
 */
package com.syterix.wipos.ui.fnb

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.ui.pos.PaymentSuccessDialog
import com.syterix.wipos.viewmodel.FnbCheckoutResult
import com.syterix.wipos.viewmodel.FnbViewModel
import kotlinx.coroutines.launch

/**
 * Root composable for F&B mode: owns screen state and wires FnbViewModel
 * to sub-screens.
 */
@Composable
fun FnbRootScreen(
    viewModel: FnbViewModel,
    settings: AppSettings,
    hitPayConfig: HitPayService.Config?,
    stockTrackingEnabled: Boolean = true,
    onExit: () -> Unit,
    onCheckoutSuccess: (FnbCheckoutResult) -> Unit = {},
    onDismissSuccess: () -> Unit = {},
    onFireToKitchen: suspend (String, String) -> Unit = { _, _ -> }
) {
    // The Android context is captured here because the receipt, bill and kitchen printers built in
    // the callbacks below all need it.
    val context = LocalContext.current
    // Printing is started from click handlers, so it needs a scope tied to this composition; its
    // jobs are cancelled when the composable leaves.
    val scope   = rememberCoroutineScope()
    // One snackbar state is shared by the table and order screens and the printers, so messages
    // from any of them go to a single host.
    val snackbarState = remember { SnackbarHostState() }

    // Each collectAsState call recomposes this function whenever its flow emits, so every
    // sub-screen always receives the latest view model data.
    val uiState         by viewModel.uiState.collectAsState()
    val tables          by viewModel.tables.collectAsState()
    val products        by viewModel.products.collectAsState()
    val orderWithItems  by viewModel.currentOrderWithItems.collectAsState()
    val modifiers       by viewModel.modifiersForProduct.collectAsState()
    val chargeGroups    by viewModel.chargeGroupsForProduct.collectAsState()
    val modsVersion     by viewModel.modifiersLoadVersion.collectAsState()
    val allModGroups    by viewModel.allModifierGroups.collectAsState()
    val linkedProds     by viewModel.linkedProducts.collectAsState()
    val variants        by viewModel.variantsForProduct.collectAsState()
    val variantsVersion by viewModel.variantsLoadVersion.collectAsState()

    // Plain remember keeps these values across recompositions but not across activity recreation,
    // so a recreated activity starts again at Tables with an empty remark.
    var currentScreen    by remember { mutableStateOf<FnbScreen>(FnbScreen.Tables) }
    var billRemark       by remember { mutableStateOf("") }
    // The view model clears checkoutSuccess as soon as it is handled, so the result is copied here
    // to keep the success dialog up until the user dismisses it.
    var successResult    by remember { mutableStateOf<FnbCheckoutResult?>(null) }
    var reservingTable   by remember { mutableStateOf<FnbTable?>(null) }

    // Show toast messages
    LaunchedEffect(uiState.toastMessage) {
        // showSnackbar suspends until the message is dismissed or times out; clearToast runs after
        // that, so the same text can trigger the effect again later.
        uiState.toastMessage?.let {
            snackbarState.showSnackbar(it, duration = SnackbarDuration.Short)
            viewModel.clearToast()
        }
    }

    // Handle checkout success
    LaunchedEffect(uiState.checkoutSuccess) {
        // The steps run in order: notify the caller, clear the view model signal, reset the
        // remark, return to Tables, then set the result that opens the success dialog.
        uiState.checkoutSuccess?.let { result ->
            onCheckoutSuccess(result)
            viewModel.clearCheckoutSuccess()
            billRemark    = ""
            currentScreen = FnbScreen.Tables
            successResult = result
        }
    }

    // Navigate to order after table selection
    LaunchedEffect(uiState.navigateToOrder) {
        // The effect is keyed on a boolean, so it only reruns when the value changes; consuming
        // the flag resets it to false so the next table tap can fire the effect again.
        if (uiState.navigateToOrder) {
            currentScreen = FnbScreen.Order
            viewModel.consumeNavigateToOrder()
        }
    }

    // Back navigation between sub-screens
    BackHandler {
        // This handler is always enabled, so system back never leaves the activity directly; at
        // Tables it calls onExit instead.
        when (currentScreen) {
            // Leaving an order clears the table selection and the remark; going back from Bill
            // keeps both, so the order can still be edited.
            FnbScreen.Order -> {
                viewModel.clearTableSelection()
                billRemark    = ""
                currentScreen = FnbScreen.Tables
            }
            FnbScreen.Bill          -> currentScreen = FnbScreen.Order
            FnbScreen.TableSetup    -> currentScreen = FnbScreen.Tables
            FnbScreen.ModifierSetup -> currentScreen = FnbScreen.Tables
            FnbScreen.Tables        -> onExit()
        }
    }

    val selectedTableId    = uiState.selectedTableId
    // The label is empty when no table is selected or the selected id no longer appears in the
    // table list.
    val selectedTableLabel = tables.find { it.table.tableId == selectedTableId }?.table?.label ?: ""
    // Takeaway orders sit on pseudo-tables in the "_takeaway_" section and are labelled by running
    // number; for example running number 7 gives "Takeaway #7", and a missing order gives
    // "Takeaway #0".
    val isTakeaway         = tables.find { it.table.tableId == selectedTableId }?.table?.section == "_takeaway_"
    val rn                 = orderWithItems?.order?.runningNumber ?: 0
    val orderDisplayLabel  = if (isTakeaway) "Takeaway #$rn" else selectedTableLabel

    // Success dialog overlay
    val res = successResult
    // After checkout the screen has already switched to Tables, so this dialog appears over the
    // table layout.
    if (res != null) {
        PaymentSuccessDialog(
            invoiceNumber = res.invoiceNumber,
            changeGiven   = res.receipt.changeGiven,
            receiptToken  = res.receipt.receiptToken,
            odsOrderNo    = res.odsOrderNo,
            onPrint       = {
                scope.launch { ReceiptPrinter(context, settings, res, snackbarState)(this) }
            },
            onDismiss = {
                successResult = null
                onDismissSuccess()
            }
        )
    }

    // Reserve table dialog
    val reserving = reservingTable
    if (reserving != null) {
        // These fields are remembered only while the dialog is in the composition, so closing and
        // reopening it starts again from the table's stored name and phone.
        var reserveName  by remember { mutableStateOf(reserving.reserveName) }
        var reservePhone by remember { mutableStateOf(reserving.reservePhone) }

        // Tapping outside the dialog or pressing Cancel clears reservingTable, which throws away
        // any edits.
        AlertDialog(
            onDismissRequest = { reservingTable = null },
            title = {
                HideSystemBars()
                Text("Reserve Table: ${reserving.label}", fontWeight = FontWeight.Bold)
            },
            text  = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = reserveName, onValueChange = { reserveName = it },
                        label = { Text("Name") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = reservePhone, onValueChange = { reservePhone = it },
                        label = { Text("Phone") }, modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.reserveTable(reserving, reserveName, reservePhone)
                    reservingTable = null
                }) { Text("Reserve") }
            },
            dismissButton = {
                Row {
                    // The release button appears only for a table whose status is exactly
                    // "RESERVED"; for other tables the dialog offers only Reserve and Cancel.
                    if (reserving.status == "RESERVED") {
                        OutlinedButton(
                            onClick = {
                                viewModel.releaseReservation(reserving)
                                reservingTable = null
                            },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Color.Red
                            )
                        ) { Text("Release Reservation") }
                        Spacer(Modifier.width(8.dp))
                    }
                    TextButton(onClick = { reservingTable = null }) { Text("Cancel") }
                }
            }
        )
    }

    // Only the branch for the current screen is composed, so moving between screens disposes the
    // state inside the previous sub-screen.
    when (currentScreen) {
        FnbScreen.Tables -> {
            // A table tap does not switch screens here; the view model sets navigateToOrder, and
            // the effect above then moves to Order.
            FnbTableLayoutScreen(
                tables               = tables,
                onTableTap           = { viewModel.tapTable(it.tableId, settings.cashierName) },
                onTakeaway           = { viewModel.startTakeaway(settings.cashierName) },
                onReserve            = { reservingTable = it },
                onTableSetup         = { currentScreen = FnbScreen.TableSetup },
                onModifierSetup      = { currentScreen = FnbScreen.ModifierSetup },
                onExit               = onExit,
                snackbarState        = snackbarState
            )
        }

        FnbScreen.Order -> {
            // Both the add-item and the update-modifiers callbacks clear the loaded modifiers
            // afterwards, so the next product's picker does not show stale groups.
            FnbOrderScreen(
                orderWithItems        = orderWithItems,
                products              = products,
                stockTrackingEnabled  = stockTrackingEnabled,
                modifiers             = modifiers,
                chargeGroups          = chargeGroups,
                modifiersLoadVersion  = modsVersion,
                variants              = variants,
                variantsLoadVersion   = variantsVersion,
                displayLabel          = orderDisplayLabel,
                billRemark            = billRemark,
                onBillRemarkChange    = { billRemark = it },
                onLoadModifiers       = { viewModel.loadModifiersForProduct(it) },
                onLoadVariants        = { viewModel.loadVariantsForProduct(it) },
                onClearVariants       = { viewModel.clearVariantsForProduct() },
                onUpdateVariant       = { viewModel.updateItemVariant(it) },
                onAddItem             = { product, selMods, charge, note ->
                    viewModel.addItem(product, selMods, charge, note)
                    viewModel.clearModifiersForProduct()
                },
                onClearModifiers      = { viewModel.clearModifiersForProduct() },
                onIncrement           = { viewModel.incrementItemQty(it) },
                onDecrement           = { viewModel.decrementItemQty(it) },
                onRemove              = { viewModel.removeItem(it) },
                onUpdateNote          = { item, note -> viewModel.updateItemNote(item, note) },
                onUpdateItemModifiers = { item, mods, charge, note ->
                    viewModel.updateItemModifiers(item, mods, charge, note)
                    viewModel.clearModifiersForProduct()
                },
                onFireToKitchen       = {
                    // The category map routes each line to the kitchen printers of its category.
                    val categoryMap = products.associate { it.barcode to it.category }
                    viewModel.fireToKitchen(orderDisplayLabel, KitchenChitPrinter(context, settings, categoryMap)::invoke)
                    viewModel.clearTableSelection()
                    currentScreen = FnbScreen.Tables
                },
                onPrintBill           = {
                    val order = orderWithItems
                    if (order != null) {
                        // The order is captured when the button is clicked, so the bill prints
                        // that snapshot even if items change while printing runs.
                        scope.launch { FnbBillPrinter(context, settings, orderDisplayLabel, order, snackbarState)(this) }
                    }
                },
                onBill                = { currentScreen = FnbScreen.Bill },
                onVoid                = { reason ->
                    viewModel.voidOrder(reason)
                    billRemark    = ""
                    currentScreen = FnbScreen.Tables
                },
                onBack                = {
                    viewModel.clearTableSelection()
                    billRemark    = ""
                    currentScreen = FnbScreen.Tables
                },
                canVoid               = orderWithItems?.items?.any { it.firedToKitchen } == true,
                settings              = settings,
                snackbarState         = snackbarState
            )
        }

        // Checkout does not navigate by itself; the screen changes only when the view model
        // reports success through checkoutSuccess.
        FnbScreen.Bill -> {
            // Non-blank payment references are joined with " | "; for example references "", "A1"
            // and "B2" give "A1 | B2", and no references gives an empty string.
            FnbBillScreen(
                orderWithItems = orderWithItems,
                displayLabel   = orderDisplayLabel,
                taxPercent     = settings.taxPercent,
                hitPayConfig   = hitPayConfig,
                billRemark     = billRemark,
                isLoading      = uiState.isLoading,
                onCheckout     = { payments ->
                    val payRef = payments.filter { it.reference.isNotBlank() }.joinToString(" | ") { it.reference }
                    viewModel.checkout(
                        payments    = payments,
                        paymentRef  = payRef,
                        taxPercent  = settings.taxPercent,
                        cashierName = settings.cashierName,
                        billRemark  = billRemark
                    )
                },
                onBack         = { currentScreen = FnbScreen.Order }
            )
        }

        // Takeaway pseudo-tables are filtered out, so the setup screen lists and edits only real
        // dine-in tables.
        FnbScreen.TableSetup -> {
            // Creating, editing and deleting tables runs through the view model, and the admin
            // passcode is passed in so the setup screen can check it.
            FnbTableSetupScreen(
                tables               = tables.filter { it.table.section != "_takeaway_" }.map { it.table },
                onAdd                = { label, section -> viewModel.addTable(label, section) },
                onGenerate           = { prefix, section, from, to -> viewModel.generateTables(prefix, section, from, to) },
                onUpdate             = { viewModel.updateTable(it) },
                onDelete             = { viewModel.deleteTable(it) },
                onDeleteAll          = { viewModel.deleteAllTables() },
                onBack               = { currentScreen = FnbScreen.Tables },
                adminPasscode        = settings.adminPasscode
            )
        }

        // Modifier groups and product links are managed here against the full product list; each
        // callback goes straight to the matching view model method, and back returns to Tables.
        FnbScreen.ModifierSetup -> {
            FnbModifierSetupScreen(
                allGroups          = allModGroups,
                allProducts        = products,
                onAddGroup         = { name, required, max -> viewModel.addModifierGroup(name, required, max) },
                onUpdateGroup      = { viewModel.updateModifierGroup(it) },
                onDeleteGroup      = { viewModel.deleteModifierGroup(it) },
                onAddModifier      = { gid, name, price -> viewModel.addModifier(gid, name, price) },
                onUpdateModifier   = { viewModel.updateModifier(it) },
                onDeleteModifier   = { viewModel.deleteModifier(it) },
                onToggleModActive  = { mod, active -> viewModel.setModifierActive(mod, active) },
                onLinkGroup        = { bc, gid -> viewModel.linkModifierGroupToProduct(bc, gid) },
                onUnlinkGroup      = { bc, gid -> viewModel.unlinkModifierGroupFromProduct(bc, gid) },
                linkedProducts     = linkedProds,
                onBack             = { currentScreen = FnbScreen.Tables }
            )
        }
    }
}
