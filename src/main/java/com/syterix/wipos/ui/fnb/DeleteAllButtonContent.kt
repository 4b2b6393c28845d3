/*
 * Draws a delete-all text button only while at least one table exists. Clicking it runs a
 * DeleteAllPasscodeAction, which decides which of the two shared dialog flags to raise.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.syterix.wipos.R
import com.syterix.wipos.db.entities.FnbTable

private class DeleteAllButtonContent(
    private val tables: List<FnbTable>,
    private val adminPasscode: String,
    private val showDeleteAllConfirm: MutableState<Boolean>,
    private val showDeleteAllPasscode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (tables.isNotEmpty()) {
            // Keyed only on the passcode, so a changed passcode yields a new handler, while a
            // change of the state holders alone keeps the remembered one.
            val onClick = remember(adminPasscode) {
                DeleteAllPasscodeAction(adminPasscode, showDeleteAllConfirm, showDeleteAllPasscode)
            }
            TextButton(onClick = onClick) {
                Text(stringResource(R.string.delete_all), color = Color(0xFFD32F2F))
            }
        }
    }
}
