/*
 * Passes an expense id to expenseViewModel.deleteExpense, reading that view model from the
 * activity on each call.
 */
package com.syterix.wipos

private class DeleteExpenseAction(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(id: String) { activity.expenseViewModel.deleteExpense(id) }
}
