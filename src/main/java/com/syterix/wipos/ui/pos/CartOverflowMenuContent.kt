/*
 * Fills the cart's overflow dropdown with six entries in three divider-separated groups: recall
 * and clear; cash movement, calculator and refund; then close counter. Every entry first sets
 * showOverflowMenu to false. It then either sets one of the caller's MutableState flags to true or
 * calls a caller-supplied callback, so the caller owns whatever those flags and callbacks open.
 * Only the clear entry depends on the cart's contents.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocalAtm
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.HideSystemBars

/**
 * The ColumnScope receiver means this must be called from a column-scoped menu body, such as a
 * DropdownMenu's content lambda. The four MutableState parameters are written here and read by the
 * caller.
 */
@Composable
internal fun ColumnScope.CartOverflowMenuContent(
    cartItems: List<CartItem>,
    onCashMovement: () -> Unit,
    onRefundClick: () -> Unit,
    onCloseCounter: () -> Unit,
    showOverflowMenu: MutableState<Boolean>,
    showRecallSheet: MutableState<Boolean>,
    showClearConfirmDialog: MutableState<Boolean>,
    showCalculator: MutableState<Boolean>,
) {
    // Runs on every composition of the menu content, before any entry is emitted.
    HideSystemBars()

    // The click lambda is remembered without keys, so it is built once and reused across
    // recompositions; it writes through the state holders it captured.
    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Recall Previous Bill") },
        onClick = remember {
            {
                // Each entry clears the menu flag first, so choosing any action never leaves the
                // dropdown open.
                showOverflowMenu.value = false
                showRecallSheet.value = true
            }
        },
        leadingIcon = {
            Icon(
                Icons.AutoMirrored.Filled.ReceiptLong,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
    )

    // With an empty cart, hasCartItems is false, the entry renders disabled and its click never
    // fires, so the confirm dialog cannot open on an empty cart.
    val hasCartItems = cartItems.isNotEmpty()
    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Clear Cart") },
        onClick = remember {
            {
                showOverflowMenu.value = false
                showClearConfirmDialog.value = true
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.Delete,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
        enabled = hasCartItems,
    )

    HorizontalDivider()

    // Keyed on onCashMovement, so a new callback from the caller rebuilds the lambda instead of an
    // old one being invoked.
    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Cash Movement") },
        onClick = remember(onCashMovement) {
            {
                showOverflowMenu.value = false
                onCashMovement()
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.LocalAtm,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
    )

    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Standard Calculator") },
        onClick = remember {
            {
                showOverflowMenu.value = false
                showCalculator.value = true
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.Calculate,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
    )

    // Refund and Close Counter use the same keyed pattern: close the menu, then hand control to
    // the caller's callback.
    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Refund") },
        onClick = remember(onRefundClick) {
            {
                showOverflowMenu.value = false
                onRefundClick()
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.Undo,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
    )

    HorizontalDivider()

    DropdownMenuItem(
        text = { androidx.compose.material3.Text("Close Counter") },
        onClick = remember(onCloseCounter) {
            {
                showOverflowMenu.value = false
                onCloseCounter()
            }
        },
        leadingIcon = {
            Icon(
                Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        },
    )
}
