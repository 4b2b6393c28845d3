/*
 * Holds the role and employee lists as UI state read from the repository, handles role and
 * employee edits, and runs PIN login. Each edit writes to the repository first and then pushes to
 * the cloud, marking the record synced only when the push reports success. Records that failed to
 * push stay unsynced, and the pull, seed and push sequence retries them at startup or on
 * syncWithCloud. On a satellite device every edit and sync returns early and does nothing. Results
 * reach the UI as one message in uiState, which clearMessage sets back to null.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.PushRolesBlock
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.deleteEmployeeRecord
import com.syterix.wipos.supabase.deleteRoleRecord
import com.syterix.wipos.supabase.fetchCloudRoles
import com.syterix.wipos.supabase.pushEmployees
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for role + employee management and the PIN login flow, with cloud sync
 * of the roles and employees.
 */
class EmployeeViewModel(
    private val repository: WiPosRepository
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a quick resubscribe such as a rotation does not restart it; the list is
     * empty until the first emission.
     */
    val roles: StateFlow<List<Role>> = repository.observeRoles()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val employees: StateFlow<List<Employee>> = repository.observeEmployees()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * All operations share one message slot, so a later result replaces an earlier one that was
     * not yet shown.
     */
    private val _uiState = MutableStateFlow(EmployeeUiState())
    val uiState: StateFlow<EmployeeUiState> = _uiState.asStateFlow()

    init {
        // Startup sync, run once when the ViewModel is created:
        //   1. Pull the remote roles/employees into the local DB.
        //   2. If the pull succeeded, seed the default roles where the repository finds them needed.
        //   3. Push any still-unsynced locally created roles/employees.
        viewModelScope.launch {
            // Satellite devices skip it, as in syncWithCloud.
            if (SupabaseAuth.isSatellite()) return@launch
            // Seeding runs only after a successful pull, so it sees the cloud roles first; if the
            // pull fails, no seeding happens, but the push below still runs.
            val pulled = pullFromCloud()
            if (pulled) repository.seedDefaultRolesIfNeeded()
            pushUnsyncedToCloud()
        }
    }

    fun saveRole(roleId: String?, name: String, permissions: Set<Permission>) {
        if (SupabaseAuth.isSatellite()) return
        viewModelScope.launch {
            try {
                val saved = repository.saveRole(roleId, name, permissions)
                // The local save has already happened, so a false push result leaves the role
                // unsynced for pushUnsyncedToCloud to retry.
                if (PushRolesBlock(listOf(saved))()) repository.markRoleSynced(saved.roleId)
                _uiState.update { it.copy(message = "Role saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save role: ${e.message}") }
            }
        }
    }

    fun deleteRole(roleId: String) {
        if (SupabaseAuth.isSatellite()) return
        viewModelScope.launch {
            // A false result skips the cloud delete; the message below shows that this happens
            // when employees are still assigned to the role.
            val deleted = repository.deleteRole(roleId)
            if (deleted) deleteRoleRecord(roleId)
            _uiState.update {
                it.copy(message = if (deleted) "Role deleted"
                                  else "Cannot delete — employees are still assigned to this role")
            }
        }
    }

    fun saveEmployee(employeeId: String?, name: String, pin: String?, roleId: String, isActive: Boolean) {
        if (SupabaseAuth.isSatellite()) return
        viewModelScope.launch {
            try {
                val saved = repository.saveEmployee(employeeId, name, pin, roleId, isActive)
                // Same pattern as saveRole: a failed push leaves the employee unsynced for a later
                // retry.
                if (SupabaseSync.pushEmployees(listOf(saved))) repository.markEmployeeSynced(saved.employeeId)
                _uiState.update { it.copy(message = "Employee saved") }
            } catch (e: Exception) {
                _uiState.update { it.copy(message = "Failed to save employee: ${e.message}") }
            }
        }
    }

    fun deleteEmployee(employeeId: String) {
        if (SupabaseAuth.isSatellite()) return
        viewModelScope.launch {
            repository.deleteEmployee(employeeId)
            deleteEmployeeRecord(employeeId)
            _uiState.update { it.copy(message = "Employee removed") }
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /** Verifies [pin] and returns the logged-in employee + their role permissions, or null. */
    suspend fun tryPin(pin: String?): EmployeeAuth? {
        // A null pin returns null without a repository call, and so does a PIN that matches no
        // employee.
        val employee = repository.verifyPin(pin ?: return null) ?: return null
        // An employee whose role row is missing cannot log in, because this returns null rather
        // than an empty permission set.
        val role = repository.getRoleById(employee.roleId) ?: return null
        return EmployeeAuth(employee, Permission.setFromCsv(role.permissions))
    }

    /**
     * Syncs roles/employees: pulls the cloud set into the local DB,
     * then pushes any locally-created unsynced records.
     */
    fun syncWithCloud() {
        viewModelScope.launch {
            // Unlike the edit methods, this checks for a satellite device inside the coroutine, so
            // the coroutine still launches and then does nothing.
            if (SupabaseAuth.isSatellite()) return@launch
            val pulled = pullFromCloud()
            if (pulled) repository.seedDefaultRolesIfNeeded()
            pushUnsyncedToCloud()
        }
    }

    private suspend fun pullFromCloud(): Boolean {
        return try {
            // If fetching roles throws, employees are not fetched and the result is false.
            // Otherwise true means both fetches completed.
            val cloudRoles = SupabaseSync.fetchCloudRoles()
            // An empty cloud list skips the upsert, so local records are left unchanged rather
            // than cleared.
            if (cloudRoles.isNotEmpty()) repository.upsertRolesFromCloud(cloudRoles)
            val cloudEmployees = SupabaseSync.fetchCloudEmployees()
            if (cloudEmployees.isNotEmpty()) repository.upsertEmployeesFromCloud(cloudEmployees)
            true
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun pushUnsyncedToCloud() {
        // Any exception is swallowed, and whatever was not yet marked stays unsynced until the
        // next startup or syncWithCloud.
        try {
            val unsyncedRoles = repository.getUnsyncedRoles()
            // The && skips the push when the list is empty. All listed roles are marked synced
            // only when the whole batch push returns true.
            if (unsyncedRoles.isNotEmpty() && PushRolesBlock(unsyncedRoles)()) {
                unsyncedRoles.forEach { repository.markRoleSynced(it.roleId) }
            }
            val unsyncedEmployees = repository.getUnsyncedEmployees()
            // Employees are pushed after roles, each with its own success check, so one batch
            // failing does not stop the other from being marked.
            if (unsyncedEmployees.isNotEmpty() && SupabaseSync.pushEmployees(unsyncedEmployees)) {
                unsyncedEmployees.forEach { repository.markEmployeeSynced(it.employeeId) }
            }
        } catch (_: Exception) { }
    }
}
