/*
 * Holds an order total and draws it as a bold 16sp caption, invoked like a function from inside a
 * Row.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The total is rounded to two decimals for display, so 12.5 shows as "Pay Now — RM 12.50".
 */
internal data class PayNowLabel(private val total: Double) {
    /**
     * Callable only inside a Row, which passes its RowScope.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) =
        Text(
            text = "Pay Now — RM ${"%.2f".format(total)}",
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
        )
}
