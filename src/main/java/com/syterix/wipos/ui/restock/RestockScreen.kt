package com.syterix.wipos.ui.restock

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.viewmodel.RestockEvent
import com.syterix.wipos.viewmodel.RestockLineItem
import com.syterix.wipos.viewmodel.RestockViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receiving stock: supplier and remark, products found by name or scanned barcode with the
 * quantity received, then "Receive stock" records the restock and raises each product's stock.
 * History lists earlier restocks. A POS-only device sees the history but can't receive.
 */
@Composable
fun RestockScreen(
    vm: RestockViewModel,
    onBack: () -> Unit,
    posOnlyDevice: Boolean,
) {
    val state by vm.uiState.collectAsState()
    val products by vm.displayedProducts.collectAsState()
    val history by vm.history.collectAsState()
    var showHistory by remember { mutableStateOf(posOnlyDevice) }
    val snackbar = remember { SnackbarHostState() }
    val dateFmt = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }

    LaunchedEffect(Unit) {
        vm.events.collect { e ->
            when (e) {
                is RestockEvent.Success -> snackbar.showSnackbar("Restock ${e.restockNumber} received")
                is RestockEvent.ShowMessage -> snackbar.showSnackbar(e.message)
            }
        }
    }

    Scaffold(
        topBar = {
            MinimalHeader(onBack) {
                if (!posOnlyDevice) TextButton(onClick = { showHistory = !showHistory }) {
                    Text(if (showHistory) "New restock" else "History")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (showHistory) {
                item { Text("Restock history", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
                if (history.isEmpty()) item { Text("No restocks yet.") }
                items(history, key = { it.restockId }) { entry ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(entry.restockNumber, fontWeight = FontWeight.SemiBold)
                            Text("${dateFmt.format(Date(entry.timestamp))}  ·  ${entry.supplierName.ifBlank { "No supplier" }}",
                                style = MaterialTheme.typography.bodySmall)
                            entry.items.forEach { Text("${qtyLabel(it.qty)} ${it.unit}  ${it.productName}", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                }
                return@LazyColumn
            }
            item {
                Text("Receive stock", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                OutlinedTextField(state.supplierName, vm::setSupplierName, Modifier.fillMaxWidth(),
                    label = { Text("Supplier") }, singleLine = true)
                OutlinedTextField(state.remark, vm::setRemark, Modifier.fillMaxWidth(),
                    label = { Text("Remark") }, singleLine = true)
                // Enter (or a scanner's Enter) adds the product with that barcode, or the first match.
                OutlinedTextField(state.searchQuery, vm::setSearchQuery, Modifier.fillMaxWidth(),
                    label = { Text("Search or scan a product") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { vm.addByQuery(state.searchQuery) }))
            }
            if (state.searchQuery.isNotBlank()) {
                items(products.take(20), key = { "p-" + it.barcode }) { p ->
                    Row(Modifier.fillMaxWidth().clickable { vm.addProduct(p) }.padding(vertical = 8.dp)) {
                        Text(p.productName, Modifier.weight(1f))
                        Text("Stock ${qtyLabel(p.stockBalance)} ${p.unit}", style = MaterialTheme.typography.bodySmall)
                    }
                    HorizontalDivider()
                }
            }
            items(state.lineItems, key = { "l-" + it.barcode }) { line -> RestockLineRow(line, vm) }
            item {
                Button(
                    onClick = vm::submit,
                    enabled = state.lineItems.isNotEmpty() && !state.isLoading,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Receive stock (${state.lineItems.size} item${if (state.lineItems.size == 1) "" else "s"})") }
            }
        }
    }
}

@Composable
private fun RestockLineRow(line: RestockLineItem, vm: RestockViewModel) {
    // The typed text is kept apart from the quantity, so a half-typed "1." is not lost.
    var qtyText by remember(line.barcode) { mutableStateOf(qtyLabel(line.qty)) }
    LaunchedEffect(line.qty) { if (qtyText.toDoubleOrNull() != line.qty) qtyText = qtyLabel(line.qty) }
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(line.productName, fontWeight = FontWeight.SemiBold)
                Text("In stock ${qtyLabel(line.currentStock)} ${line.unit}  ·  cost RM ${"%.2f".format(line.unitCost)}",
                    style = MaterialTheme.typography.bodySmall)
            }
            OutlinedTextField(
                value = qtyText,
                onValueChange = { t -> qtyText = t; t.toDoubleOrNull()?.takeIf { it > 0 }?.let { vm.updateItemQty(line.barcode, it) } },
                modifier = Modifier.width(96.dp),
                label = { Text("Qty") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            IconButton(onClick = { vm.removeItem(line.barcode) }) { Icon(Icons.Default.Close, "Remove") }
        }
    }
}

private fun qtyLabel(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()
