/*
 * Renders the body of a product variant picker dialog: a header with the product name, a
 * scrollable list of variants or an empty-state message, and a Cancel row. The composable holds no
 * state and closes nothing itself. Selection and dismissal go back to the caller through the two
 * callbacks, so the host must hide the dialog inside onSelect or onDismiss.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.UiProductVariant
import com.syterix.wipos.util.formatMoney

/**
 * Each tap on a row calls onSelect with that row's variant, and the Cancel button calls onDismiss.
 * Nothing disables the rows after a tap, so repeated taps fire onSelect again.
 */
@Composable
fun VariantPickerDialogContent(
    variants: List<UiProductVariant>,
    productName: String,
    onSelect: (UiProductVariant) -> Unit,
    onDismiss: () -> Unit,
) {
    Column {
        // Header
        Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 20.dp, bottom = 12.dp)) {
            Text(
                text = "Select Variant",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = productName,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        HorizontalDivider()

        // An empty list shows a message instead of the list, which leaves Cancel as the only
        // action.
        if (variants.isEmpty()) {
            Text(
                text = "No variants configured",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(24.dp),
            )
        } else {
            // Caps the list at 380dp, so a long variant list scrolls inside the dialog while the
            // header and Cancel row stay visible. Shorter lists take only their natural height.
            Box(modifier = Modifier.heightIn(max = 380.dp)) {
                LazyColumn {
                    // Keying by id keeps each row's identity stable across recompositions. Ids
                    // must be unique within the list, because Compose lazy lists throw on
                    // duplicate keys.
                    items(variants, key = { it.id }) { variant ->
                        ListItem(
                            headlineContent = {
                                Text(
                                    variant.name,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            supportingContent = {
                                // The selling unit and how many base units it holds.
                                Text("${variant.uom} · ${formatQty(variant.qty)}", style = MaterialTheme.typography.bodySmall)
                            },

                            leadingContent = {
                                Text(
                                    "RM ${formatMoney(variant.price)}",
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.widthIn(max = 120.dp),
                                )
                            },
                            modifier = Modifier.clickable { onSelect(variant) },
                        )
                        // A divider follows every row, including the last one, inset 24dp on both
                        // sides.
                        HorizontalDivider(modifier = Modifier.padding(horizontal = 24.dp))
                    }
                }
            }
        }

        // Arrangement.End pushes the single Cancel button to the right edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            OutlinedButton(onClick = onDismiss) { Text("Cancel") }
        }
    }
}
