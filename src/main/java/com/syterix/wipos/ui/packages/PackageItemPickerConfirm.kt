/*
 * Passes a plain-map copy of the current picker selection to the callback, then dismisses the
 * picker.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun onConfirm(
    onConfirm: (Map<String, Double>) -> Unit,
    selection: SnapshotStateMap<String, Double>,
    onDismiss: () -> Unit,
) {
    onConfirm(selection.toMap())
    // Dismissal happens only after onConfirm has returned with the copied selection.
    onDismiss()
}
