/*
 * Click handler that sends one error report: it marks the entry as sending, then in a coroutine
 * passes the formatted report to onSend and marks it sent on success.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState
import com.syterix.wipos.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogReportSendAction(
    private val entry: AppLogger.ErrorReportEntry,
    private val scope: CoroutineScope,
    private val sendingId: MutableState<Long?>,
    private val onSend: suspend (report: String, recipientEmail: String) -> Boolean,
    private val reports: MutableState<List<AppLogger.ErrorReportEntry>>
) : () -> Unit {
    override fun invoke() {
        sendingId.value = entry.id
        scope.launch {
            val success = onSend(AppLogger.formatReport(entry), "")
            if (success) AppLogger.markReportSent(entry.id)
            // Runs whether or not sending succeeded, so every attempt refreshes the list and
            // clears the sending mark.
            reports.value = AppLogger.getErrorReports()
            sendingId.value = null
        }
    }
}
