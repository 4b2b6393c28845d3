/*
 * Function value that hands all seven expense fields, three of them nullable, unchanged to the
 * save call of the activity's expense view model.
 */
package com.syterix.wipos

class SaveExpenseAction(
    private val activity: MainActivity,
) : (
    String?,
    String?,
    Double,
    String,
    String,
    String,
    Int?,
) -> Unit {
    override fun invoke(
        id: String?,
        catId: String?,
        amount: Double,
        note: String,
        date: String,
        rec: String,
        recDay: Int?,
    ) {
        activity.expenseViewModel.saveExpense(id, catId, amount, note, date, rec, recDay)
    }
}
