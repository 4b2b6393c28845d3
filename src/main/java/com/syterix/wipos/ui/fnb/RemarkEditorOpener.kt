/*
 * Wraps openRemarkEditor as a callback that passes both captured states and the tapped order item
 * to it each time it runs.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbOrderItem

internal class RemarkEditorOpener(
    private val noteText: MutableState<String>,
    private val editingNoteForItem: MutableState<FnbOrderItem?>,
) : (FnbOrderItem) -> Unit {
    override fun invoke(it: FnbOrderItem) {
        openRemarkEditor(noteText = noteText, editingNoteForItem = editingNoteForItem, it = it)
    }
}
