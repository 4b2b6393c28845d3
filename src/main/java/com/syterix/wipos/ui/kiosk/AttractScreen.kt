/*
 * Shows a full-screen idle screen where a tap anywhere calls onStart, plus an optional hidden
 * corner target that calls onStaffAction after five quick taps. The two remembered values,
 * tapCount and lastTapAt, survive recomposition and are read and written only by the corner
 * target's click handler.
 */
package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import com.syterix.wipos.ui.theme.KioskTokens

/**
 * Idle / attract screen for the Kiosk position. Full-bleed inverse surface,
 * huge editorial headline, tap anywhere to begin.
 */
@Composable
fun AttractScreen(businessName: String, onStart: () -> Unit, onStaffAction: (() -> Unit)? = null) {
  // Invisible gesture: tap the top-right corner 5 times, with no more than 4s
  // between taps, to trigger the staff action.
  var tapCount by remember { mutableIntStateOf(0) }
  // Starting at 0L makes the first tap's gap huge, so that tap resets the count before
  // incrementing it to 1.
  var lastTapAt by remember { mutableStateOf(0L) }
  // No press indication; the whole screen is the tap target.
  val interaction = remember { MutableInteractionSource() }
  // A null indication turns off the press ripple for the full-screen tap.
  val noIndication = null
  Box(
    Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.inverseSurface)
      .clickable(interactionSource = interaction, indication = noIndication, onClick = { onStart() })
  ) {
    // Without a staff callback, this target is not composed at all.
    if (onStaffAction != null) {
      Box(
        Modifier
          .align(Alignment.TopEnd)
          .size(56.dp) // Invisible 56dp tap target.
          .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
            // Reset the count if the user paused longer than 4s since the last tap.
            val now = System.currentTimeMillis()
            // The comparison is strict: taps at 1000 and 5000 ms are exactly 4000 ms apart, so the
            // count is kept; a tap at 5001 ms would reset it.
            if (now - lastTapAt > 4_000) tapCount = 0
            tapCount++
            lastTapAt = now
            // With taps at 0, 3, 6, 9 and 12 seconds, no gap exceeds 4 s, so the fifth tap reaches
            // 5 and fires.
            if (tapCount >= 5) {
              tapCount = 0
              // Clearing both values means the next tap starts a fresh sequence, because its gap
              // from 0L always exceeds 4 s.
              lastTapAt = 0L
              onStaffAction()
            }
          },
      )
    }
    // The 40dp padding applies to every child, including the icon badge.
    Column(
      Modifier
        .fillMaxSize()
        .padding(40.dp),
    ) {
      Box(
        Modifier
          .size(56.dp)
          .clip(RoundedCornerShape(KioskTokens.Radius))
          .background(MaterialTheme.colorScheme.inverseOnSurface.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          Icons.Outlined.Storefront, contentDescription = null,
          modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.inverseOnSurface,
        )
      }

      // The weighted spacer takes all leftover height, pushing the headline and chip to the bottom
      // and leaving the icon at the top.
      Spacer(Modifier.weight(1f))

      Text("Order &", color = Color.White, fontWeight = FontWeight.Black, style = KioskTokens.Hero)
      Text("Pay here", color = Color.White, fontWeight = FontWeight.Black, style = KioskTokens.Hero)

      // A blank name skips both the 12dp spacer and the text, so no empty gap is left.
      if (businessName.isNotBlank()) {
        Spacer(Modifier.height(12.dp))
        Text(businessName, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.titleMedium)
      }

      Spacer(Modifier.height(28.dp))

      // Start signal chip
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(64.dp)
          .clip(RoundedCornerShape(KioskTokens.Radius))
          .background(MaterialTheme.colorScheme.inverseOnSurface.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center
      ) {
        // The chip has no click handler of its own; tapping it reaches the outer Box and calls
        // onStart.
        Text(
          "Start an order",
          color = Color.White,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
          style = MaterialTheme.typography.titleMedium
        )
      }
    }
  }
}
