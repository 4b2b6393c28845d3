/*
 * Turns the suspending receipt print into a plain callback by launching it in the activity's
 * lifecycle scope, which cancels it with that lifecycle.
 */
package com.syterix.wipos

import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.model.ReceiptSnapshot
import kotlinx.coroutines.launch

internal class ReceiptPrintLauncher(
    private val activity: MainActivity,
    private val receipt: ReceiptSnapshot,
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            ReceiptPrintAction(activity = activity, receipt = receipt).invoke()
        }
    }
}
