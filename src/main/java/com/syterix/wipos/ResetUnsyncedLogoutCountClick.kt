/*
 * Click callback that clears the unsynced logout count by setting it to null.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class ResetUnsyncedLogoutCountClick(
    private val unsyncedLogoutCount: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        unsyncedLogoutCount.value = null
    }

}
