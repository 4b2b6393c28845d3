/*
 * Deletes one line from the editable line list, matching by id, then hands the result to commit.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.MutableState
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.TemplateLine

/** Removes [line] from the local lines and commits the resulting layout. */
internal class RemoveLineLambda(
    private val localLines: MutableState<List<TemplateLine>>,
    private val line: TemplateLine,
    private val onLayoutChanged: (ReceiptLayout) -> Unit,
    private val layout: ReceiptLayout,
) : () -> Unit {
    override fun invoke() {
        // Matching is by id, not equality, so every line sharing this id is dropped; an absent id
        // leaves the list unchanged but still commits.
        val newLines = localLines.value.filterNot { it.id == line.id }
        commit(onLayoutChanged, layout, localLines, newLines)
    }
}
