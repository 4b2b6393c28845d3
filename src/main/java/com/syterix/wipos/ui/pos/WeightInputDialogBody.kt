/*
 * Renders the body of a weight-entry dialog: product name and unit price, a decimal text field, a
 * live line-total preview and Cancel/Confirm buttons. The field edits the caller-owned weightText
 * state, while the numeric weight and lineTotal arrive as separate parameters. This composable
 * therefore never parses the text itself and relies on the caller to recompute both values on
 * recomposition. Both confirmation paths, the keyboard Done action and the Confirm button, read
 * only weight and call onConfirm only when it is above zero.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.UiProduct

/**
 * Body of the weight-entry dialog for a product sold by weight.
 */
@Composable
internal fun WeightInputDialogBody(
    product: UiProduct, weight: Double, onConfirm: (Double) -> Unit,
    requester: FocusRequester, weightText: MutableState<String>,
    lineTotal: Double, onDismiss: () -> Unit,
) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(product.displayName, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
        // "%.2f" formats with the default locale, so the decimal separator follows device
        // settings.
        Text("RM ${"%.2f".format(product.price)} / ${product.unit}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            value = weightText.value,
            onValueChange = { input ->
                // Digits and one decimal point only
                val cleaned = input.filter { it.isDigit() || it == '.' }
                val dotIdx = cleaned.indexOf('.')
                weightText.value = if (dotIdx >= 0) {
                    // After the first dot, any further dots are dropped and the decimals are cut
                    // to three digits, so "1.2.3" becomes "1.23" and "12.3456" becomes "12.345".
                    // Without a dot the whole value is capped at five digits, so "123456" becomes
                    // "12345". The part before a dot has no cap.
                    cleaned.substring(0, dotIdx + 1) +
                        cleaned.substring(dotIdx + 1).replace(".", "").take(3)
                } else cleaned.take(5)
            },
            modifier = Modifier.fillMaxWidth().focusRequester(requester),
            label = { Text("Weight (${product.unit})") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = { if (weight > 0) onConfirm(weight) },
            ),
        )
        Spacer(Modifier.height(12.dp))

        // Live amount preview
        if (weight > 0) {
            HorizontalDivider()
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("${formatStockVal(weight)} ${product.unit}  ×  RM ${"%.2f".format(product.price)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
                // lineTotal is shown as passed in, not computed from weight and price here, so it
                // agrees with the left-hand text only if the caller keeps the two in step.
                Text("RM ${"%.2f".format(lineTotal)}",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge)
            }
            Spacer(Modifier.height(12.dp))
        } else {
            Spacer(Modifier.height(24.dp))
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = androidx.compose.ui.Alignment.Top) {
            OutlinedButton(onDismiss, modifier = Modifier.weight(1f)) { Text("Cancel") }
            // The button is disabled and onClick also rechecks weight, so a zero or negative
            // weight is never confirmed, the same as with the keyboard Done action.
            Button(
                onClick = { if (weight > 0) onConfirm(weight) },
                modifier = Modifier.weight(1f).height(48.dp),
                enabled = weight > 0,
            ) { Text("Confirm") }
        }
    }
}
