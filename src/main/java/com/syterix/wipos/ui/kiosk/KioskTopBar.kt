/*
 * Draws the title row shared by the kiosk screens, with an optional back arrow before the title.
 */
package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The kiosk screens' title row; without [onBack] the back arrow's place stays empty. */
@Composable
fun KioskTopBar(title: String, onBack: (() -> Unit)?) {
    // Vertical centering keeps the headline level with the arrow or the spacer, whichever is
    // present.
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        } else {
            // Takes 48dp, the same space as the icon button, so the title starts at the same place
            // with or without a back arrow.
            Spacer(Modifier.size(48.dp))
        }
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
    }
}
