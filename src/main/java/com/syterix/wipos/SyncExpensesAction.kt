/*
 * A suspending step that hands off to the expense view model's cloud sync.
 */
package com.syterix.wipos

private class SyncExpensesAction(
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        activity.expenseViewModel.syncWithCloud()
    }
}
