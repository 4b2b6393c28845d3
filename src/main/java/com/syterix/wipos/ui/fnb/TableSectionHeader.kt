/*
 * Renders a section name as a small gray semibold label followed by a 4 dp gap, as the header
 * content of a lazy-list item.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TableSectionHeader(
    private val section: String,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Text(
            text = section,
            style = MaterialTheme.typography.labelMedium,
            color = Color.Gray,
            fontWeight = FontWeight.SemiBold,
        )
        // Adds 4 dp of height after the label; the section text is shown as given, with no
        // trimming or case change.
        Spacer(Modifier.height(4.dp))
    }
}
