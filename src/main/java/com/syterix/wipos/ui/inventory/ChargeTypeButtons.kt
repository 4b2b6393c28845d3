package com.syterix.wipos.ui.inventory

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Two segmented buttons switching the charge between a fixed amount and a percentage.
internal class ChargeTypeButtons(
    private val chargeIsPercent: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope) = with(rowScope) {
        // The fixed button is selected exactly when percent mode is off, so one of the two buttons
        // is always selected. The handlers are remembered without a key, so they are built once.
        val onFlat = remember { SetChargeIsPercentFalse(chargeIsPercent) }
        SegmentedButton(
            selected = !chargeIsPercent.value,
            onClick = onFlat,
            shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
            icon = {},
        ) { Text("Flat") }
        val onPercent = remember { SetChargeIsPercentTrue(chargeIsPercent) }
        SegmentedButton(
            selected = chargeIsPercent.value,
            onClick = onPercent,
            shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
            icon = {},
        ) { Text("%") }
    }
}
