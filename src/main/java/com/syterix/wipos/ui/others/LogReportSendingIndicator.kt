/*
 * Draws the send button's content for one report entry, swapping the label for a small progress
 * spinner while sendingId holds that entry's id.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syterix.wipos.R
import com.syterix.wipos.util.AppLogger

internal class LogReportSendingIndicator(
    private val entry: AppLogger.ErrorReportEntry,
    private val sendingId: MutableState<Long?>
) {
    @Composable
    fun RowScope.Content() {
        // Reading sendingId.value here makes this recompose when LogReportSendAction sets or
        // clears the id.
        if (sendingId.value != entry.id) {
            Text(stringResource(R.string.action_send))
        } else {
            CircularProgressIndicator(Modifier.size(14.dp))
        }
    }
}
