/*
 * Shows a dialog for editing one receipt template element. It copies the element's text, bold,
 * large, visible and anchor values into local Compose state, which the chips, switches and text
 * field then change. Done builds a single updated copy for onUpdate. Mandatory fields get no
 * visibility switch and no delete button, and only custom-text fields show a text input.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.receipt.ElementAnchor
import com.syterix.wipos.receipt.FieldKind
import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.ui.HideSystemBars

/**
 * Edits stay in local state until Done, and Cancel or dismissing outside the dialog discards them
 * without calling onUpdate.
 */
@Composable
fun ElementInspectorSheet(
    element: TemplateElement,
    onUpdate: (TemplateElement) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Every state here is keyed on element.id, so passing an element with a different id resets
    // all five values. Passing the same id with changed fields keeps the old local values. A null
    // text starts as an empty string.
    var text by remember(element.id) { mutableStateOf(element.text.orEmpty()) }
    var bold by remember(element.id) { mutableStateOf(element.bold) }
    var large by remember(element.id) { mutableStateOf(element.large) }
    var visible by remember(element.id) { mutableStateOf(element.visible) }
    var anchor by remember(element.id) { mutableStateOf(element.anchor) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            HideSystemBars()
            Text(element.field.displayName)
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Only custom-text elements get a text input; for other kinds the text state is
                // never edited.
                if (element.field.kind == FieldKind.CUSTOM_TEXT) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Text") },
                    )
                    Spacer(Modifier.height(14.dp))
                }
                Text("Position", style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.height(6.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each pair maps an anchor to its chip label. Clicking a chip replaces the
                    // anchor, so exactly one chip shows as selected, and clicking the selected
                    // chip leaves it unchanged.
                    listOf(
                        ElementAnchor.START to "Left",
                        ElementAnchor.CENTER to "Center",
                        ElementAnchor.END to "Right",
                    ).forEach { (a, label) ->
                        FilterChip(
                            selected = anchor == a,
                            onClick = { anchor = a },
                            label = { Text(label) },
                        )
                    }
                }
                Spacer(Modifier.height(14.dp))

                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The weight on the label takes the leftover row width, which pushes the
                    // switch to the right edge.
                    Text("Bold", modifier = Modifier.weight(1f))
                    Switch(checked = bold, onCheckedChange = { bold = it })
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Large", modifier = Modifier.weight(1f))
                    Switch(checked = large, onCheckedChange = { large = it })
                }

                // Mandatory fields show only a note, with no Visible switch or Delete button. The
                // confirm handler also forces visible to true for them, so a stale local value is
                // never saved.
                if (element.field.mandatory) {
                    Text(
                        "Always shown",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                    )
                } else {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("Visible", modifier = Modifier.weight(1f))
                        Switch(
                            checked = visible,
                            onCheckedChange = { visible = it },
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // Delete calls onDelete directly, without onUpdate or onDismiss, so any
                    // pending edits in this dialog are not applied.
                    TextButton(onClick = onDelete) {
                        Text("Delete element")
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                // Only custom-text elements carry editable text; mandatory fields stay visible.
                onUpdate(
                    element.copy(
                        text = if (element.field.kind == FieldKind.CUSTOM_TEXT) {
                            // This uses the edited local text. If the original was null and left
                            // untouched, this saves an empty string rather than null.
                            text
                        } else {
                            // Non-custom elements keep their stored text exactly as it was,
                            // including null, because the dialog never shows it for editing.
                            element.text
                        },
                        bold = bold,
                        large = large,
                        visible = if (element.field.mandatory) true else visible,
                        anchor = anchor,
                    ),
                )
            }) {
                // Done only calls onUpdate. Closing the dialog depends on what the caller does
                // with that call.
                Text("Done")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}
