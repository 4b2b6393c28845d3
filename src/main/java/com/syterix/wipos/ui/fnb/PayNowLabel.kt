package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private data class PayNowLabel(private val total: Double) {
    @Composable
    context(RowScope)
    /**
     * Callable only inside a Row, via the RowScope context receiver.
     */
    operator fun invoke() =
        Text(
            text = "Pay Now — RM ${"%.2f".format(total)}",
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
        )
}
