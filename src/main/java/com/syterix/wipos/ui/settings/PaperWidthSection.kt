/*
 * Lays out the receipt-format part of the settings form: a labelled paper-width picker, a
 * multi-line receipt header field, and a button that hands off to template editing. Every edit
 * goes out through onChange as a changed copy of draft. The caller must pass the updated draft
 * back in, or the next edit is built from the stale draft and drops the previous one.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.syterix.wipos.model.AppSettings

internal class PaperWidthSection(
    private val draft: AppSettings,
    private val onNavigateToTemplates: () -> kotlin.Unit,
    private val onChange: (AppSettings) -> kotlin.Unit
) : (@Composable () -> kotlin.Unit) {
    @Composable
    override fun invoke() {
        LabeledField(
            title = "Paper Width",
            content = { PaperWidthChoice(draft, onChange)() }
        )
        // Each keystroke sends the whole new header text, so the stored header always matches the
        // field; maxLines only limits how many lines are visible at once.
        OutlinedTextField(
            value = draft.receiptHeader,
            onValueChange = ReceiptHeaderChange(onChange, draft),
            label = { Text("Receipt Header (optional)") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 4,
            singleLine = false,
            placeholder = { Text("Shown at the top of every receipt") }
        )
        // Does not touch draft; what happens on click is left entirely to the caller's callback.
        OutlinedButton(
            onClick = onNavigateToTemplates,
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Customize Templates...") }
        )
    }
}
