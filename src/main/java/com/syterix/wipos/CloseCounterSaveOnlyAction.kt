/*
 * Closes the counter without printing. It saves a copy of the report that carries the counted
 * cash, and it zeroes the open-session fields in settings only if that save reports success.
 */
package com.syterix.wipos

import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.repository.WiPosRepository

internal class CloseCounterSaveOnlyAction(
    private val activity: MainActivity,
    private val report: CloseCounterReport,
    private val repository: WiPosRepository,
) {
    suspend operator fun invoke(actualCash: Double) {
        val s = activity.settingsViewModel.settings.value
        // The held report stays unchanged, and only this copy carries the counted cash.
        val finalReport = report.copy(actualCash = actualCash)
        val saved = activity.saveClosedSession(repository, s, finalReport, actualCash)
        if (!saved) return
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
