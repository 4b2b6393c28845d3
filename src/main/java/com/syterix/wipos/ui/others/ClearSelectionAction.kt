/*
 * A callable object that resets the accent choice, writing null to the selected colour and an
 * empty hex string.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class ClearSelectionAction(
    private val selected: MutableState<Color?>,
    private val hexText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSelected(selected, null)
        setHexText(hexText, "")
    }
}
