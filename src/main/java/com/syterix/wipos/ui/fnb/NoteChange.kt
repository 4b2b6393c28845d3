/*
 * Writes each edit of the note field into the dialog's shared note state.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState

internal class NoteChange(
    private val noteDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        noteDelegate.value = it
    }
}
