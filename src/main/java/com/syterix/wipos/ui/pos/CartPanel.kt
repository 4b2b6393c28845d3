/*
 * Draws the bill panel as a column: a header with counts and actions, a customer row and a staff
 * row, the cart lines, a remark field, totals and the Pay button. It owns only UI flags: which
 * dialog or sheet is open, the recall search text, the held bill awaiting delete confirmation and
 * the line whose staff picker is open. Every change to the bill goes back to the caller through a
 * callback. Lines that share a packageGroupId collapse into one PackageGroupRow drawn at the
 * group's first line, with steppers that change the whole package. TotalRow lays out a label and
 * an amount on each totals line.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RestaurantMenu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.commission.DiscountRuleEngine
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.model.HeldBill
import com.syterix.wipos.util.formatMoney

/**
 * The bill: customer and staff, the lines (a package's lines as one group with its own stepper),
 * remark, totals and Pay, with the bill-level dialogs it opens itself (hold, recall, clear,
 * calculator, discounts, customer and staff pickers). Line edits, cash movement and the ODS sheet
 * are the screen's: they go out through [onEditItem], [onCashMovement] and [onOdsPreparingClick].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartPanel(
    cartItems: List<CartItem>,
    subtotal: Double,
    discountAmount: Double,
    discountDesc: String,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    billRemark: String,
    onBillRemarkChange: (String) -> Unit,
    customerName: String,
    customerPhone: String,
    customerSearchResults: List<Customer>,
    onCustomerSearch: (String) -> Unit,
    onSelectCustomer: (Customer) -> Unit,
    onAddCustomer: (name: String, phone: String, email: String, tags: Set<String>) -> Unit,
    onClearCustomer: () -> Unit,
    customerLocked: Boolean,
    onCustomerLocked: () -> Unit,
    serviceEnabled: Boolean,
    employees: List<Employee>,
    primaryEmployeeId: String,
    onAssignStaffToBill: (String) -> Unit,
    onAssignStaffToLine: (String, String) -> Unit,
    discountRules: List<DiscountRule>,
    customerTagIds: Set<String>,
    tagNameById: Map<String, String>,
    onApplyDiscountRule: (DiscountRule) -> Unit,
    allCustomerTags: List<CustomerTag>,
    onEditItem: (CartItem) -> Unit,
    onRemovePackageGroup: (String) -> Unit,
    onUpdatePackageQty: (String, Double) -> Unit,
    onRemoveCartItem: (String) -> Unit,
    onRemoveItemDiscount: (String) -> Unit,
    heldBills: List<HeldBill>,
    onHoldBill: (name: String, note: String) -> Unit,
    onBillDiscount: (Double, String) -> Unit,
    onRecallBill: (HeldBill) -> Unit,
    onDeleteHeldBill: (Long) -> Unit,
    onClearBill: () -> Unit,
    onCloseCounter: () -> Unit,
    onCashMovement: () -> Unit,
    onAddManualItem: (String, Double) -> Unit,
    showAddOnsButton: Boolean,
    onAddOnsClick: () -> Unit,
    onRefundClick: () -> Unit,
    onPayAction: () -> Unit,
    checkoutLocked: Boolean,
    mainLinkDown: Boolean,
    odsPreparingCount: Int,
    onOdsPreparingClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val showOverflowMenu = remember { mutableStateOf(false) }
    val showRecallSheet = remember { mutableStateOf(false) }
    val showClearConfirmDialog = remember { mutableStateOf(false) }
    val showCalculator = remember { mutableStateOf(false) }
    // Holds the lineId of the line whose staff picker is open, or null when none is.
    val staffPickerForLine = remember { mutableStateOf<String?>(null) }
    // Kept at panel level, so the recall search text survives closing and reopening the sheet.
    val recallSearch = remember { mutableStateOf("") }
    // The held bill waiting for delete confirmation, or null when no confirmation is showing.
    val confirmDelete = remember { mutableStateOf<HeldBill?>(null) }
    var showHoldDialog by remember { mutableStateOf(false) }
    var showBillDiscount by remember { mutableStateOf(false) }
    var showDiscountRules by remember { mutableStateOf(false) }
    var showCustomerPicker by remember { mutableStateOf(false) }
    var showBillStaffPicker by remember { mutableStateOf(false) }
    // Returns null for a null, blank or unknown id. The callers show "None" or pass null as the
    // label.
    val staffName = { id: String? -> employees.firstOrNull { it.employeeId == id }?.name }

    Column(modifier) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Cart", style = MaterialTheme.typography.titleMedium)
            // Counts raw lines, so a package holding three products adds three to this number.
            if (cartItems.isNotEmpty()) Text("  ${cartItems.size} item(s)", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.weight(1f))
            // The badge and its button appear only while there are preparing orders.
            if (odsPreparingCount > 0) {
                BadgedBox(badge = { Badge { Text("$odsPreparingCount") } }) {
                    IconButton(onClick = onOdsPreparingClick) { Icon(Icons.Filled.RestaurantMenu, contentDescription = "Preparing orders") }
                }
            }
            if (showAddOnsButton) IconButton(onClick = onAddOnsClick) { Icon(Icons.Filled.Extension, contentDescription = "Add-ons") }
            // Holding is disabled on an empty cart.
            IconButton(onClick = { showHoldDialog = true }, enabled = cartItems.isNotEmpty()) {
                Icon(Icons.Filled.Pause, contentDescription = "Hold bill")
            }
            Box {
                IconButton(onClick = { showOverflowMenu.value = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "More") }
                DropdownMenu(expanded = showOverflowMenu.value, onDismissRequest = { showOverflowMenu.value = false }) {
                    // The overflow content gets the three actions it can trigger and the four
                    // flags it can raise, including its own so it can close itself.
                    CartOverflowMenuContent(
                        cartItems, onCashMovement, onRefundClick, onCloseCounter,
                        showOverflowMenu, showRecallSheet, showClearConfirmDialog, showCalculator,
                    )
                }
            }
        }
        // Shown only while the main device is unreachable.
        if (mainLinkDown) {
            Text(
                "Main device unreachable: sales are queued and sent when it is back.",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        HorizontalDivider()

        // ── Customer and staff ────────────────────────────────────────────────
        val hasCustomer = customerName.isNotBlank() || customerPhone.isNotBlank()
        // When the customer is locked, a tap calls onCustomerLocked instead of opening the picker.
        Row(
            Modifier.fillMaxWidth()
                .clickable { if (customerLocked) onCustomerLocked() else showCustomerPicker = true }
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(18.dp))
            // Joins the name and phone with " · ", leaving out whichever is blank.
            Text(
                if (hasCustomer) listOf(customerName, customerPhone).filter { it.isNotBlank() }.joinToString(" · ") else "Add customer",
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The clear button appears only when there is a customer to remove.
            if (hasCustomer) IconButton(onClick = onClearCustomer, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "Remove customer", modifier = Modifier.size(16.dp))
            }
        }
        // The bill's staff row exists only when service is enabled. An unassigned or unknown
        // employee reads "None".
        if (serviceEnabled) {
            Text(
                "Staff: ${staffName(primaryEmployeeId) ?: "None"}",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.fillMaxWidth().clickable { showBillStaffPicker = true }.padding(horizontal = 16.dp, vertical = 6.dp),
            )
        }
        HorizontalDivider()

        // ── Lines ─────────────────────────────────────────────────────────────
        // A package shows once, at its first line, with the lines it holds beneath.
        val rows = cartItems.filterIndexed { i, item ->
            item.packageGroupId == null || cartItems.indexOfFirst { it.packageGroupId == item.packageGroupId } == i
        }
        // rows drops only the later lines of each package, so it is empty exactly when cartItems
        // is. For lines [A, P1(g), P2(g), B], rows is [A, P1, B].
        if (rows.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text("Cart is empty", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // LazyColumn keys must be unique. A package is keyed "pkg-" plus its group id, so
                // the group keeps its identity while its lines change; other lines use
                // CartItemLineIdKey, and `!!` throws if that gives null.
                items(rows, key = { it.packageGroupId?.let { g -> "pkg-$g" } ?: CartItemLineIdKey(it)!! }) { item ->
                    val groupId = item.packageGroupId
                    if (groupId == null) {
                        CartItemRow(
                            item = item,
                            onEdit = CartItemEditClick(onEditItem, item),
                            onRemove = onRemoveCartItem,
                            onRemoveDiscount = onRemoveItemDiscount,
                            serviceEnabled = serviceEnabled,
                            staffLabel = staffName(item.employeeId),
                            onAssignStaff = StaffPickerOpen(item, staffPickerForLine),
                        )
                    } else {
                        // The group row gets every line of the group from the full cart, not just
                        // the first line that rows kept.
                        PackageGroupRow(item, cartItems.filter { it.packageGroupId == groupId }, groupId, onUpdatePackageQty, onRemovePackageGroup)
                    }
                    HorizontalDivider()
                }
            }
        }
        HorizontalDivider()

        // ── Remark and totals ─────────────────────────────────────────────────
        OutlinedTextField(
            value = billRemark,
            onValueChange = onBillRemarkChange,
            label = { Text("Bill remark") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        )
        // The totals only display the figures passed in; nothing is computed here.
        Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            TotalRow("Subtotal", "RM ${formatMoney(subtotal)}")
            Row(verticalAlignment = Alignment.CenterVertically) {
                // If any discount rules exist, the rule picker opens first and offers a custom
                // discount from there. Otherwise the custom dialog opens directly. The label gains
                // the description only when a discount is applied.
                TextButton(
                    onClick = { if (discountRules.isNotEmpty()) showDiscountRules = true else showBillDiscount = true },
                    enabled = cartItems.isNotEmpty(),
                ) { Text(if (discountAmount > 0) "Discount" + (if (discountDesc.isNotBlank()) " ($discountDesc)" else "") else "Add discount") }
                Spacer(Modifier.weight(1f))
                if (discountAmount > 0) Text("− RM ${formatMoney(discountAmount)}", color = MaterialTheme.colorScheme.error)
            }
            // The tax row is hidden at 0%.
            if (taxPercent > 0.0) TotalRow("Tax (${formatQty(taxPercent)}%)", "RM ${formatMoney(taxAmount)}")
            TotalRow("Total", "RM ${formatMoney(total)}", bold = true)
        }
        // The same callback runs whether or not checkout is locked; only the label differs. The
        // button is disabled on an empty cart.
        Button(
            onClick = onPayAction,
            enabled = cartItems.isNotEmpty(),
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth().padding(12.dp).height(52.dp),
        ) { Text(if (checkoutLocked) "Checkout locked: unlock" else "Pay RM ${formatMoney(total)}", fontWeight = FontWeight.Bold) }
    }

    // ── Bill dialogs ──────────────────────────────────────────────────────────
    if (showHoldDialog) {
        // These states live inside the if, so they reset on each opening. The name starts as the
        // current customer name and the note starts empty.
        var name by remember { mutableStateOf(customerName) }
        var note by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showHoldDialog = false },
            title = { Text("Hold Bill") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
                    OutlinedTextField(note, { note = it }, label = { Text("Note") }, singleLine = true)
                }
            },
            confirmButton = { Button(onClick = { onHoldBill(name.trim(), note.trim()); showHoldDialog = false }) { Text("Hold") } },
            dismissButton = { TextButton(onClick = { showHoldDialog = false }) { Text("Cancel") } },
        )
    }
    // The trimmed query matches the customer name, phone or invoice number, ignoring case. A blank
    // query lists every held bill.
    if (showRecallSheet.value) {
        val q = recallSearch.value.trim()
        val filtered = heldBills.filter {
            q.isEmpty() || listOf(it.customerName, it.customerPhone, it.invoiceNumber).any { f -> f.contains(q, ignoreCase = true) }
        }
        ModalBottomSheet(onDismissRequest = { showRecallSheet.value = false }) {
            Box(Modifier.fillMaxHeight(0.8f)) {
                // The sheet gets both the filtered list and the full list, plus the search holder
                // and the delete-confirm holder it writes.
                RecallBillSheetBody(filtered, heldBills, recallSearch, onRecallBill, { showRecallSheet.value = false }, confirmDelete).Content()
            }
        }
    }
    // The confirmation names the customer, or the invoice number when the name is blank, with the
    // bill total.
    confirmDelete.value?.let { bill ->
        AlertDialog(
            onDismissRequest = RecallBillDismissConfirm(confirmDelete),
            title = { Text("Delete held bill?") },
            text = { Text("${bill.customerName.ifBlank { bill.invoiceNumber }} · RM ${formatMoney(bill.total)}") },
            confirmButton = { TextButton(onClick = RecallBillDeleteAction({ onDeleteHeldBill(it.invoiceId) }, bill, confirmDelete)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = RecallBillDismissConfirm(confirmDelete)) { Text("Cancel") } },
        )
    }
    // onClearBill runs before the flag is cleared.
    if (showClearConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearConfirmDialog.value = false },
            title = { Text("Clear cart?") },
            text = { Text("All items, the customer and discounts on this bill are removed.") },
            confirmButton = { TextButton(onClick = { onClearBill(); showClearConfirmDialog.value = false }) { Text("Clear") } },
            dismissButton = { TextButton(onClick = { showClearConfirmDialog.value = false }) { Text("Cancel") } },
        )
    }
    if (showCalculator.value) CalculatorDialog(onDismiss = { showCalculator.value = false }, onAddToBill = onAddManualItem)
    // Apply sends the amount and description, then closes. Clear sends a zero amount with empty
    // text and leaves the dialog showing.
    if (showBillDiscount) {
        BillDiscountDialog(
            currentDiscount = discountAmount,
            currentDiscountDesc = discountDesc,
            subtotal = subtotal,
            onDismiss = { showBillDiscount = false },
            onApply = { amount, desc -> onBillDiscount(amount, desc); showBillDiscount = false },
            onClear = { onBillDiscount(0.0, "") },
        )
    }
    // Rules are evaluated when the picker is composed, against the subtotal, whether a phone is
    // set, the customer's tags and the current time. Choosing a custom discount swaps this picker
    // for the custom dialog.
    if (showDiscountRules) {
        DiscountRulePickerDialog(
            evals = DiscountRuleEngine.evaluate(discountRules, subtotal, customerPhone.isNotBlank(), customerTagIds, tagNameById, System.currentTimeMillis()),
            onPick = { onApplyDiscountRule(it); showDiscountRules = false },
            onCustom = { showDiscountRules = false; showBillDiscount = true },
            canCustom = true,
            onDismiss = { showDiscountRules = false },
        )
    }
    if (showCustomerPicker) {
        CustomerPickerDialog(
            results = customerSearchResults,
            onQueryChange = onCustomerSearch,
            onSelect = { onSelectCustomer(it); showCustomerPicker = false },
            // The picker hands (name, email, phone, tags); the bill's callback takes phone first.
            onAddNew = { name, email, phone, tags -> onAddCustomer(name, phone, email, tags); showCustomerPicker = false },
            onDismiss = { showCustomerPicker = false },
            allTags = allCustomerTags,
        )
    }
    // A blank primary id is passed as null so no one is preselected. Choosing none sends an empty
    // id. Only dismissal clears the flag.
    if (showBillStaffPicker) {
        StaffPickerDialog("Staff for this bill", employees, primaryEmployeeId.ifBlank { null },
            onSelect = { onAssignStaffToBill(it ?: "") }, onDismiss = { showBillStaffPicker = false })
    }
    // Preselects that line's current employee. An id no longer in the cart gives null.
    staffPickerForLine.value?.let { lineId ->
        StaffPickerDialog("Staff for this item", employees, cartItems.firstOrNull { it.lineId == lineId }?.employeeId,
            onSelect = { onAssignStaffToLine(lineId, it ?: "") }, onDismiss = { staffPickerForLine.value = null })
    }
}

/** A package on the bill: its label and total, the products it holds, and its own stepper. */
@Composable
private fun PackageGroupRow(
    first: CartItem,
    lines: List<CartItem>,
    groupId: String,
    onUpdatePackageQty: (String, Double) -> Unit,
    onRemovePackageGroup: (String) -> Unit,
) {
    // The first line carries the package label and quantity; the other lines only list their
    // products.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(first.packageLabel ?: "Package", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            lines.forEach {
                Text("${formatQty(it.qty)} × ${it.productName}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Both steppers read the package quantity from the first line and report changes for the
        // whole group id.
        TextButton(onClick = PackageQtyDecrement(onUpdatePackageQty, groupId, first)) { Text("−") }
        Text(formatQty(first.packageQty))
        TextButton(onClick = PackageQtyIncrement(onUpdatePackageQty, groupId, first)) { Text("+") }
        // The package price is the sum of its lines' totals.
        Text("RM ${formatMoney(lines.sumOf { it.lineTotal })}", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 8.dp))
        IconButton(onClick = PackageGroupRemove(onRemovePackageGroup, groupId), modifier = Modifier.size(36.dp)) {
            Icon(Icons.Filled.Delete, contentDescription = "Remove package", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(20.dp))
        }
    }
}

/**
 * A label on the left and a value on the right. bold switches both to titleMedium and bold weight,
 * as used for the Total row.
 */
@Composable
private fun TotalRow(label: String, value: String, bold: Boolean = false) {
    val style = if (bold) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = style, fontWeight = if (bold) FontWeight.Bold else null)
        Text(value, style = style, fontWeight = if (bold) FontWeight.Bold else null)
    }
}
