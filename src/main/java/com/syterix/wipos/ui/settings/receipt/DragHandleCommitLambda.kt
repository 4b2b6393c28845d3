package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableState
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.TemplateLine

/**
 * Handles drag handle commits by saving the current line order to the layout.
 */
internal class DragHandleCommitLambda(
    private val localLines: MutableState<List<TemplateLine>>,
    private val onLayoutChanged: (ReceiptLayout) -> Unit,
    private val layout: ReceiptLayout,
) : () -> Unit {
    override fun invoke() {
        // Runs only when a drag stops, so intermediate orders held in localLines are committed
        // once, not on every move.
        commit(onLayoutChanged, layout, localLines, localLines.value)
    }
}
