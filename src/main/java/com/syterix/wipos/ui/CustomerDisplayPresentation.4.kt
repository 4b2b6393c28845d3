package com.syterix.wipos.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syterix.wipos.ui.theme.onSurfaceLight
import com.syterix.wipos.ui.theme.onSurfaceVarLight
import com.syterix.wipos.ui.theme.outlineVarLight

private val TextPrimary    = onSurfaceLight.copy(alpha = 0.85f)
private val TextSecondary  = onSurfaceVarLight.copy(alpha = 0.75f)
private val AmountColor    = onSurfaceLight
private val DividerColor   = outlineVarLight
private val DiscountColor  = onSurfaceLight.copy(alpha = 0.9f)

@Composable
private fun CartLineRow(item: DisplayCartLine, scale: Float) {
    // Discount, quantity and total have fixed widths times scale, and the empty discount text
    // still takes its width, so columns line up across rows.
    Row(
        modifier          = Modifier.fillMaxWidth().padding(vertical = 10.dp * scale),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Name + modifiers ──────────────────────────────────────────────────
        Column(modifier = Modifier.weight(1f).padding(end = 32.dp * scale)) {
            // Kept to one ellipsized line so a long name cannot push the fixed-width columns off
            // the row.
            Text(
                item.name, color = TextPrimary, fontSize = (26 * scale).sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
            )
            // Additional charge surcharge
            if (item.additionalChargeTotal > 0) {
                // For example, 2.5 with names "Extra shot" gives "+ RM 2.50 (Extra shot)", and
                // without names gives "+ RM 2.50".
                val chargeStr = "+ RM ${"%.2f".format(item.additionalChargeTotal)}" +
                    if (item.additionalChargeNames.isNotBlank()) " (${item.additionalChargeNames})" else ""
                Text(
                    chargeStr, color = TextSecondary, fontSize = (16 * scale).sp,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
                )
            }
            item.components.forEach { line ->
                Text(
                    "•  $line", color = TextSecondary, fontSize = (16 * scale).sp,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
                )
            }
        }

        // ── Item discount (centred, empty when lineDiscount is not > 0) ──────
        Text(
            text     = if (item.lineDiscount > 0) {
                val pct = item.lineDiscountPercent
                // A positive percentage takes precedence; the fixed RM amount is shown only when
                // the percentage is zero or negative.
                val valueStr = if (pct > 0) {
                    // Whole percentages drop the decimals and others keep one place, e.g. 10.0
                    // gives "10% off" and 12.5 gives "12.5% off".
                    val pctStr = if (pct % 1.0 == 0.0) pct.toInt().toString() else "%.1f".format(pct)
                    "${pctStr}% off"
                } else {
                    "RM ${"%.2f".format(item.lineDiscount)} off"
                }
                if (item.lineDiscountDesc.isNotBlank()) "$valueStr (${item.lineDiscountDesc})" else valueStr
            } else "",
            modifier = Modifier.padding(start = 32.dp * scale).width(320.dp * scale),
            color    = DiscountColor,
            fontSize = (22 * scale).sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
        )

        // ── Quantity breakdown: qty [unit]  ×  unit price ─────────────────────
        Text(
            text = run {
                val qtyStr  = formatQty(item.qty)
                val unitStr = item.unit.takeIf { it.isNotBlank() } ?: ""
                // A blank unit leaves only the quantity, so no stray space appears before the "×".
                val qtyPart = if (unitStr.isNotBlank()) "$qtyStr $unitStr" else qtyStr
                "$qtyPart  ×  RM ${"%.2f".format(item.unitPrice)}"
            },
            modifier  = Modifier.width(300.dp * scale),
            color     = TextSecondary,
            fontSize  = (24 * scale).sp,
            textAlign = TextAlign.Center,
            overflow  = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
        )

        // ── Line total ────────────────────────────────────────────────────────
        Text(
            "RM ${"%.2f".format(item.lineTotal)}",
            modifier = Modifier.width(180.dp * scale),
            color    = if (item.lineDiscount > 0) DiscountColor else AmountColor,
            fontSize = (26 * scale).sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End
        )
    }
    // Drawn after the Row, so every line gets a divider below it, including the last; its
    // thickness does not follow scale.
    HorizontalDivider(thickness = 1.dp, color = DividerColor)
}
