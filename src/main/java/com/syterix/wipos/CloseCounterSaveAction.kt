/*
 * Finishes closing the counter. It records the counted cash on a copy of the report, saves the
 * closed session, prints the close report, and then clears the open-session fields in settings.
 * Printing runs only after a successful save, and a failed print shows a toast without stopping
 * the reset.
 */
package com.syterix.wipos

import android.widget.Toast
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.repository.WiPosRepository

internal class CloseCounterSaveAction(
    private val activity: MainActivity,
    private val report: CloseCounterReport,
    private val repository: WiPosRepository,
) {
    suspend operator fun invoke(actualCash: Double) {
        val s = activity.settingsViewModel.settings.value
        val finalReport = report.copy(actualCash = actualCash)
        val saved = activity.saveClosedSession(repository, s, finalReport, actualCash)
        // If the save does not succeed, settings stay as they are, so the counter remains open.
        if (!saved) return
        val result = PrinterService.printCloseReport(activity, s, finalReport)
        if (result is PrinterService.PrintResult.Failure) {
            Toast.makeText(activity, "Print failed: ${result.message}", Toast.LENGTH_LONG).show()
        }
        // Reset the counter session state once the session is closed
        activity.settingsViewModel.save(
            s.copy(
                counterIsOpen = false,
                counterOpenedAt = 0L,
                counterOpeningCash = 0.0,
                currentSessionId = 0L,
            ),
        )
    }
}
