/*
 * Draws one row with a round swatch of previewColor, two lines describing the current accent, and
 * a button that resets it. The heading and the button's enabled state both depend on whether
 * getSelected returns a non-null colour. The subtitle shows the getHexText result. Resetting is
 * handed to ClearSelectionAction, which gets the same selected and hexText states this row reads.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * previewColor is drawn exactly as passed in; nothing in this class derives it from selected or
 * hexText.
 */
internal class AccentPreviewRow(
    private val previewColor: Color,
    private val hexText: MutableState<String>,
    private val selected: MutableState<Color?>
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.Companion.CenterVertically,
        ) {
            Box(
                Modifier.Companion
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(previewColor)
            )
            Spacer(Modifier.Companion.width(16.dp))
            // weight(1f) gives the text column all width left after the 48 dp swatch and 16 dp
            // spacer, which pushes the button to the row's far end.
            Column(modifier = Modifier.Companion.weight(1f)) {
                Text(
                    text = if (getSelected(selected) != null) "Custom colour" else "Default (black & white)",
                    fontWeight = FontWeight.Companion.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A blank value, including one made only of spaces, shows the placeholder; after
                // ClearSelectionAction writes an empty string, this line reads No accent set.
                Text(
                    text = getHexText(hexText).ifBlank { "No accent set" },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Remembered per hexText state object, so recomposition reuses one callback instead of
            // building a new one each time.
            val onClear = remember(hexText) { ClearSelectionAction(selected, hexText) }
            // Enabled only while a custom colour is selected, the same test that picks the heading
            // text above.
            Button(
                onClick = onClear,
                enabled = getSelected(selected) != null,
            ) {
                Text("Use default")
            }
        }
    }
}
