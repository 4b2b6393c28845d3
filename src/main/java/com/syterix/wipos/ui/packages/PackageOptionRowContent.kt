/*
 * Draws one package option as a row with its name, an inactive marker when it is switched off, a
 * price and item count line, and edit and delete buttons. The class holds the option plus
 * MutableState holders passed in by the caller, and the row only writes to them. Edit copies the
 * option into the form fields and then raises showDialog. Delete only sets deleteTarget and
 * removes nothing itself.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.relations.PackageOptionWithItems

/**
 * Each state holder is shared with the caller, so a write here recomposes whatever composable
 * reads it.
 */
class PackageOptionRowContent(private val owi: PackageOptionWithItems,
                              private val editingOption: MutableState<PackageOptionWithItems?>,
                              private val nameField: MutableState<String>,
                              private val priceField: MutableState<String>,
                              private val activeField: MutableState<Boolean>,
                              private val itemsField: MutableState<Map<String, Double>>,
                              private val showDialog: MutableState<Boolean>,
                              private val deleteTarget: MutableState<PackageOptionWithItems?>) {

    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left after the two buttons, so a long
            // name is squeezed rather than pushing the buttons off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        owi.option.name,
                        fontWeight = FontWeight.SemiBold
                    )

                    // The marker appears only when isActive is false, and active options get no
                    // spacer either.
                    if (!owi.option.isActive) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "(inactive)",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // The item count is spliced into the format string, so only the price goes through
                // %.2f. Price 12.5 with 3 items gives "RM 12.50 · 3 items", and a single item
                // drops the "s". String.format uses the default locale, so the decimal separator
                // can vary.
                Text(
                    text = String.format(
                        "RM %.2f · " + owi.items.size + " item" + (if (owi.items.size == 1) "" else "s"),
                        owi.option.price
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Fills every field before raising showDialog, so the dialog opens prefilled. Price
            // 7.5 becomes "7.50". With duplicate barcodes, associate keeps the last quantity.
            IconButton(onClick = {
                editingOption.value = owi
                nameField.value = owi.option.name
                priceField.value = "%.2f".format(owi.option.price)
                activeField.value = owi.option.isActive
                itemsField.value = owi.items.associate { it.productBarcode to it.qty }
                showDialog.value = true
            }) {
                Icon(
                    Icons.Default.Edit,
                    contentDescription = "Edit",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.width(4.dp))
            // Unlike edit, this touches no form field and does not raise showDialog.
            IconButton(onClick = { deleteTarget.value = owi }) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Delete",
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
