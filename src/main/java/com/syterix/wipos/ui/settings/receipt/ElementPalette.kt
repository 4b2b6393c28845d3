package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.receipt.DocumentKind
import com.syterix.wipos.receipt.FieldKind
import com.syterix.wipos.receipt.ReceiptFieldType

/** The key a field is stored under in the layout JSON, unique per field type. */
internal val ReceiptFieldType.storageKey: String get() = name

/**
 * Lists the fields that can be added to a [docKind] layout. Dividers, blank lines and custom text
 * may repeat; any other field already in the layout ([existingFields]) is not offered again.
 */
@Composable
fun ElementPalette(
    docKind: DocumentKind,
    existingFields: Set<ReceiptFieldType>,
    onPick: (ReceiptFieldType) -> Unit,
    onDismiss: () -> Unit,
) {
    val repeatable = setOf(FieldKind.RULE, FieldKind.SPACER, FieldKind.CUSTOM_TEXT)
    val options = ReceiptFieldType.entries.filter {
        docKind in it.availableIn && (it.kind in repeatable || it !in existingFields)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add element") },
        text = {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                content = PaletteItemsBuilder(options, onPick),
            )
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}

/** One pickable field: its name, and what it shows. */
@Composable
internal fun PaletteCard(field: ReceiptFieldType, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clickable(onClick = onClick),
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(field.displayName, style = MaterialTheme.typography.bodyMedium)
            val hint = when (field.kind) {
                FieldKind.STATIC_LABEL_VALUE -> "Label and value"
                FieldKind.STATIC_TEXT -> "Text from settings or the sale"
                FieldKind.MULTI_LINE_BOUND -> "Own full line"
                FieldKind.ITEMS_BLOCK -> "Item list"
                FieldKind.CUSTOM_TEXT -> "Your own text"
                FieldKind.RULE -> "Divider"
                FieldKind.SPACER -> "Empty line"
            }
            Text(hint, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
        }
    }
}
