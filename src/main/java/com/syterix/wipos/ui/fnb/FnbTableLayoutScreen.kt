package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.EventSeat
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.relations.FnbTableWithOrders
import com.syterix.wipos.ui.theme.statusCritical
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.ui.theme.statusWarning

/**
 * The tables by section, each showing whether it is free, occupied or reserved (and for whom). A
 * tap opens the table's order (FnbRootScreen moves to the order once the view model has it); the
 * seat button reserves or releases it. Open takeaway orders are listed last.
 */
@Composable
fun FnbTableLayoutScreen(
    tables: List<FnbTableWithOrders>,
    onTableTap: (FnbTable) -> Unit,
    onTakeaway: () -> Unit,
    onReserve: (FnbTable) -> Unit,
    onTableSetup: () -> Unit,
    onModifierSetup: () -> Unit,
    onExit: () -> Unit,
    snackbarState: SnackbarHostState,
) {
    val dineIn = tables.filter { it.table.section != "_takeaway_" }
        .groupBy { it.table.section.ifBlank { "General" } }
    // A takeaway "table" exists for one order only; once it has none open there is nothing to show.
    val takeaways = tables.filter { it.table.section == "_takeaway_" && it.isOccupied }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarState) },
        topBar = {
            Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onExit) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Exit F&B") }
                Text("Tables", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onModifierSetup) { Icon(Icons.Default.Tune, "Modifier setup") }
                IconButton(onClick = onTableSetup) { Icon(Icons.Default.Settings, "Table setup") }
            }
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onTakeaway, text = { Text("Takeaway") }, icon = {})
        },
    ) { padding ->
        if (dineIn.isEmpty() && takeaways.isEmpty()) {
            Column(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No tables yet", color = Color.Gray, style = MaterialTheme.typography.titleMedium)
                Text("Add tables in table setup", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                dineIn.forEach { (section, sectionTables) ->
                    item(key = "section_$section") { TableSectionHeader(section)(this) }
                    items(sectionTables.map { it.table }, key = TableIdSelector) { table ->
                        TableCard(table, tables.first { it.table.tableId == table.tableId }, onTableTap, onReserve)
                    }
                }
                if (takeaways.isNotEmpty()) {
                    item(key = "section__takeaway_") { TableSectionHeader("Takeaway")(this) }
                    items(takeaways.map { it.table }, key = TableIdSelector) { table ->
                        TableCard(table, takeaways.first { it.table.tableId == table.tableId }, onTableTap, null)
                    }
                }
            }
        }
    }
}

@Composable
private fun TableCard(table: FnbTable, withOrders: FnbTableWithOrders, onTableTap: (FnbTable) -> Unit, onReserve: ((FnbTable) -> Unit)?) {
    val order = withOrders.openOrder
    // An open order wins over a stored status, which can lag behind it.
    val (status, color) = when {
        table.section == "_takeaway_" -> "Takeaway #${order?.runningNumber ?: 0}" to statusWarning
        order != null || table.status == "OCCUPIED" -> "Occupied" to statusCritical
        table.status == "RESERVED" -> "Reserved" to statusWarning
        else -> "Free" to statusGood
    }
    Card(
        onClick = { onTableTap(table) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.12f)),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(table.label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(status, color = color, style = MaterialTheme.typography.labelMedium)
                if (table.status == "RESERVED" && table.reserveName.isNotBlank()) {
                    Text("${table.reserveName} ${table.reservePhone}".trim(), style = MaterialTheme.typography.labelSmall)
                }
            }
            if (onReserve != null && order == null) {
                IconButton(onClick = { onReserve(table) }) { Icon(Icons.Default.EventSeat, "Reserve ${table.label}") }
            }
        }
    }
}
