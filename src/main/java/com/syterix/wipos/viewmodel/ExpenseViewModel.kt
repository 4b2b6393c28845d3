package com.syterix.wipos.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.saveExpense
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.deleteExpenseRecord
import com.syterix.wipos.supabase.pushExpenses
import com.syterix.wipos.sync.ServiceCatalogSync
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExpenseViewModel(private val repository: WiPosRepository) : ViewModel() {

    /**
     * Upstream stays active for 5 seconds after the last collector leaves.
     */
    val expenses: StateFlow<List<Expense>> = repository.observeExpenses()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val categories: StateFlow<List<ExpenseCategory>> = repository.observeExpenseCategories()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _message = MutableStateFlow<String?>(null)
    /**
     * Null means there is nothing to show.
     */
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        viewModelScope.launch {
            syncWithCloud()
            // syncWithCloud starts its own coroutine, so this step does not wait for the catalogue
            // sync.
            materialiseRecurring()
        }
    }

    fun clearMessage() { _message.value = null }

    /** Run when the expenses screen opens: a day may have passed, so due templates materialise. */
    fun ensureLoaded() {
        viewModelScope.launch { materialiseRecurring() }
    }

    fun syncWithCloud() {
        if (SupabaseAuth.isSatellite()) return // satellite devices skip this
        viewModelScope.launch { pullThenPush() }
    }

    /**
     * Save an expense locally, then push it to the cloud and mark it synced
     * when the push succeeds.
     */
    fun saveExpense(
        id: String?,
        categoryId: String?,
        amount: Double,
        note: String,
        incurredOn: String,
        recurrence: String,
        recurrenceDay: Int?,
    ) {
        if (SupabaseAuth.isSatellite()) return // satellite devices don't write
        viewModelScope.launch {
            try {
                val saved = repository.saveExpense(
                    id, categoryId, amount, note, incurredOn,
                    recurrence, recurrenceDay, null,
                )
                // The local row is kept even if the push fails; only a successful push marks it
                // synced.
                if (pushExpenses(listOf(saved))) {
                    repository.markExpenseSynced(saved.expenseId)
                }
                _message.value = "Expense saved"
            } catch (e: Exception) {
                _message.value = "Failed to save expense: ${e.message}"
            }
        }
    }

    fun deleteExpense(id: String) {
        if (SupabaseAuth.isSatellite()) return // satellite devices don't write
        viewModelScope.launch {
            repository.deleteExpense(id)
            deleteExpenseRecord(id)
            _message.value = "Expense deleted"
        }
    }

    /**
     * Sync the catalogue through the shared [ServiceCatalogSync].
     */
    private suspend fun pullThenPush() {
        ServiceCatalogSync.run(repository)
    }

    /**
     * Materialise each monthly recurrence that has reached its charge day this
     * month into a concrete one-time row keyed `${parent}-YYYYMM`, then push it.
     */
    private suspend fun materialiseRecurring() {
        if (SupabaseAuth.isSatellite()) return // satellite devices don't write
        try {
            // One snapshot feeds the month key, the day and the date string, so all three agree.
            val cal = Calendar.getInstance()
            // Locale.US keeps the digits ASCII, so keys match across devices.
            val yyyyMM = SimpleDateFormat("yyyyMM", Locale.US).format(cal.time)
            val today = cal.get(Calendar.DAY_OF_MONTH)
            val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

            val lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

            val templates = repository.getMonthlyExpenseTemplates()
            for (t in templates) {
                // A null charge day counts as the 1st. With day 15, the row is created on any run
                // from the 15th onward and skipped before it. A day past the month's end (31 in
                // April) falls due on the month's last day.
                if (today < minOf(t.recurrenceDay ?: 1, lastDay)) continue
                val concreteKey = "${t.expenseId}-$yyyyMM"
                // The key is the template id plus the month, so a template yields at most one row
                // per month and reruns skip it.
                if (repository.getExpenseById(concreteKey) != null) continue // already materialised
                val saved = repository.saveExpense(
                    concreteKey, t.categoryId, t.amount, t.note, todayStr,
                    "ONCE", null, t.createdByEmployeeId,
                )
                if (pushExpenses(listOf(saved))) {
                    repository.markExpenseSynced(saved.expenseId)
                }
            }
        } catch (e: Exception) {
            // Best-effort; errors are ignored.
        }
    }
}
