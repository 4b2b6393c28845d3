package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.ui.HideSystemBars
import com.syterix.wipos.viewmodel.ImportPreview

@Composable
fun ImportPreviewDialog(
    preview: ImportPreview,
    onDismiss: () -> Unit,
    onConfirm: (
        products: List<Product>,
        barcodesToSkip: List<String>,
        variantsToInsert: Map<String, List<ProductVariant>>
    ) -> Unit
) {
    // The rows are remembered without a key, so they are built from preview.incoming only once. A
    // different preview passed to a recomposition keeps the old rows.
    val rows = remember { mutableStateOf(preview.incoming.map { ImportRowState(it) }) }

    // A row counts as a conflict when its barcode is already in preview.conflicting. Both counts
    // are recomputed from the current rows on each recomposition. For example, 10 rows with 3
    // known barcodes give 3 conflicts and 7 imports.
    val conflictCount  = rows.value.count { existingFor(preview, it) != null }
    val importCount    = rows.value.size - conflictCount

    // The platform default width is turned off so the Surface can fill 95% of the screen width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        HideSystemBars()
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.90f),
            shape = RoundedCornerShape(16.dp)
        ) {
            ImportPreviewDialogContent(
                conflictCount, importCount, preview, rows, onDismiss, onConfirm
            )
        }
    }
}

/**
 * A null result means the barcode has no existing product, so the row imports as new.
 */
private fun existingFor(preview: ImportPreview, row: ImportRowState): Product? =
    preview.conflicting[row.product.barcode]

// ---------------------------------------------------------------------------
// Product info column
// ---------------------------------------------------------------------------
@Composable
private fun ProductInfoColumn(
    label: String,
    product: Product,
    labelColor: Color,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
            color = labelColor)
        Spacer(Modifier.height(2.dp))
        Text(product.productName, style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold)
        Text("Price: RM ${"%.2f".format(product.sellingPrice)}", style = MaterialTheme.typography.bodySmall)
        Text("Cost:  RM ${"%.2f".format(product.itemCost)}",     style = MaterialTheme.typography.bodySmall)
        Text("Stock: ${stockLabel(product.stockBalance)}",       style = MaterialTheme.typography.bodySmall)
    }
}

// Whole quantities are shown without decimals
private fun stockLabel(v: Double) =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)
