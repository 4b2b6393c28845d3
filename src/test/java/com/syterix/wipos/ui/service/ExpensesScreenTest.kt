/*
 * Drives the expenses screen through its view model. Through the add dialog it saves one plain
 * expense and one monthly recurring template, then calls ensureLoaded so that the due template
 * yields a dated copy. The screen reads the view model's expenses and categories flows, so each
 * save appears once the list flow emits.
 */
package com.syterix.wipos.ui.service

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.viewmodel.ExpenseViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpensesScreenTest : BackOfficeTest() {
    @Test
    fun anExpenseAndAMonthlyRecurringOne() {
        activate()
        val expenses = vm<ExpenseViewModel>()
        // Wired as the shell wires EXPENSES (SaveExpenseAction, DeleteExpenseAction).
        compose.setContent {
            val list by expenses.expenses.collectAsState()
            val categories by expenses.categories.collectAsState()
            ExpensesScreen(list, categories, expenses::saveExpense, expenses::deleteExpense, onBack = {})
        }
        compose.onNodeWithContentDescription("Add expense").performClick()
        type("Amount (RM)", "120"); type("Note", "Electricity"); click("Save")
        until { shown("Electricity") }

        compose.onNodeWithContentDescription("Add expense").performClick()
        type("Amount (RM)", "1500"); type("Note", "Rent")
        // The one toggle inside the dialog marks the expense as recurring, and the day-of-month
        // field is filled only after it.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        type("Day of the month", "1"); click("Save")
        until { shown("Monthly on day 1") }
        // The template is the only entry whose recurrence is MONTHLY.
        val rent = expenses.expenses.value.single { it.recurrence == "MONTHLY" }

        // Entering the screen materialises templates that are due (the shell calls this).
        expenses.ensureLoaded()
        // A copy's id is the template id, a hyphen, and the first seven characters of incurredOn
        // with hyphens removed, so an incurredOn starting YYYY-MM gives the suffix YYYYMM.
        until { expenses.expenses.value.any { it.expenseId == rent.expenseId + "-" + it.incurredOn.take(7).replace("-", "") } }
        // 120 plus the 1500 rent copy gives 1620, so the template itself is not added to the month
        // a second time.
        until { shown("This month: RM 1620.00") }
    }
}
