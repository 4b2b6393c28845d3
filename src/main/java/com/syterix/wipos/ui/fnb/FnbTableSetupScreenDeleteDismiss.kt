/*
 * Cancels a pending table delete by setting the shared target to null, as the confirm action also
 * does after deleting.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

/** Delete dismissal */
internal class FnbTableSetupScreenDeleteDismiss(private val deleteTarget: MutableState<FnbTable?>) : () -> Unit {
    override fun invoke() { deleteTarget.value = null }
}
