package com.syterix.wipos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.syterix.wipos.ui.theme.onSurfaceLight
import com.syterix.wipos.ui.theme.onSurfaceVarLight

private val TextSecondary = onSurfaceVarLight.copy(alpha = 0.75f)
// Amount colour for discount rows
private val DiscountColor = onSurfaceLight.copy(alpha = 0.9f)

// Draws a label and its "RM" amount on one row, text size scaled by [scale]
@Composable
private fun FooterRow(label: String, amount: Double, scale: Float, isDiscount: Boolean = false) {
    // SpaceBetween keeps labels left and amounts right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both texts scale from 24sp, so a scale of 1.5 gives 36sp.
        Text(label, color = TextSecondary, fontSize = 24.sp * scale)
        // Always two decimals under the device's default locale, so 5.5 shows "RM 5.50" and some
        // locales print a comma separator. Discount amounts get no added minus sign.
        Text(
            "RM ${"%.2f".format(amount)}", color = if (isDiscount) DiscountColor else TextSecondary,
            fontSize = 24.sp * scale, fontWeight = FontWeight.Medium
        )
    }
}
