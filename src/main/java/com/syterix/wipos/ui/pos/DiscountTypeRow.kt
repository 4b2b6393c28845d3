/*
 * Renders two segmented buttons inside a caller-supplied single-choice row. Both buttons read and
 * write one boolean state, so exactly one of them shows as selected at any time.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Segmented row for Amount vs Percent discount type */
@OptIn(ExperimentalMaterial3Api::class)
private class DiscountTypeRow(private val discountIsPercent: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: SingleChoiceSegmentedButtonRowScope) {
        // Index 0 of 2 gives this button the leading-edge shape, and it is selected whenever the
        // flag is false.
        scope.SegmentedButton(
            selected = !discountIsPercent.value,
            onClick = remember { { discountIsPercent.value = false } },
            shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
            icon = {},
            label = { Text("Amount (RM)") },
        )
        // Second of two segments, so it takes the trailing-edge shape and is selected when the
        // flag is true.
        scope.SegmentedButton(
            selected = discountIsPercent.value,
            onClick = remember { { discountIsPercent.value = true } },
            shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
            icon = {},
            label = { Text("Percent (%)") },
        )
    }
}
