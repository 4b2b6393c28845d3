/*
 * Renders one conflicting import row as a card that switches between a read-only barcode summary
 * and an inline barcode editor, and then shows the existing and incoming products side by side.
 * The row's state lives in a shared list held by rowsState. Every handler copies that list,
 * replaces the element at index with a modified copy of row, and assigns the new list back so that
 * Compose recomposes. Editing runs in a cycle: Change barcode fills barcodeInput from the current
 * barcode and sets isEditingBarcode, Cancel clears the flag, and Confirm writes the input into the
 * product.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Product

// Card content for an incoming row whose barcode clashes with an existing product:
// lets the barcode be edited and shows both products side by side.
@Composable
internal fun ImportRowContent(
    row: ImportRowState,
    index: Int,
    rowsState: MutableState<List<ImportRowState>>,
    existing: Product
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // The editing flag picks which header is shown; both branches are followed by the same
        // divider and product comparison.
        if (row.isEditingBarcode) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                OutlinedTextField(
                    value = row.barcodeInput,
                    onValueChange = { input ->
                        rowsState.value = rowsState.value.toMutableList().apply {
                            // Each keystroke changes only barcodeInput, so the product keeps its
                            // old barcode until Confirm and the INCOMING column below still shows
                            // the previous value while typing. Handlers build from the captured
                            // row rather than from rowsState.value[index], so index must still
                            // point at this row in the list.
                            this[index] = row.copy(barcodeInput = input)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("New barcode") },
                    singleLine = true
                )

                IconButton(onClick = {
                    rowsState.value = rowsState.value.toMutableList().apply {
                        // Cancel only clears the flag, so the product's barcode is unchanged; the
                        // typed text stays in barcodeInput until Change barcode overwrites it.
                        this[index] = row.copy(isEditingBarcode = false)
                    }
                }) {
                    Icon(Icons.Default.Close, contentDescription = "Cancel")
                }

                IconButton(onClick = {
                    rowsState.value = rowsState.value.toMutableList().apply {
                        // The trimmed input becomes the incoming product's barcode; for example "
                        // 4006 " is stored as "4006". No other check is made here.
                        this[index] = row.copy(
                            product        = row.product.copy(barcode = row.barcodeInput.trim()),
                            isEditingBarcode = false
                        )
                    }
                }) {
                    Icon(Icons.Default.Check, contentDescription = "Confirm")
                }
            }
        } else {
            Row(
                verticalAlignment    = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier             = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        "Barcode: ${row.product.barcode}",
                        style      = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    // This warning is shown whenever the editor is closed, including after a
                    // confirmed edit, because nothing here compares the barcode with existing
                    // again.
                    Text(
                        "Will be SKIPPED — change barcode to import",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }

                TextButton(onClick = {
                    rowsState.value = rowsState.value.toMutableList().apply {
                        // Filling barcodeInput from the current barcode opens the editor prefilled
                        // with the clashing value, not with text left over from an earlier cancel.
                        this[index] = row.copy(
                            isEditingBarcode = true,
                            barcodeInput     = row.product.barcode
                        )
                    }
                }) {
                    Text("Change barcode")
                }
            }
        }

        HorizontalDivider()

        // IntrinsicSize.Min gives the row the minimum intrinsic height of its taller column, which
        // lets the VerticalDivider stretch to that height instead of to unbounded space.
        Row(
            modifier             = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment    = Alignment.Top
        ) {
            // Equal weights split the width evenly between the existing product and the incoming
            // one, whose barcode reflects any confirmed edit.
            ProductInfoColumn(
                label    = "EXISTING",
                product  = existing,
                labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f)
            )
            VerticalDivider()
            ProductInfoColumn(
                label    = "INCOMING",
                product  = row.product,
                labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
