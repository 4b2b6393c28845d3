package com.syterix.wipos.repository

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.dao.EmployeeDao
import com.syterix.wipos.db.dao.RoleDao
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.Permission
import com.syterix.wipos.model.toCsv
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class WiPosRepository(
    private val db: WiPosDatabase,
    private val roleDao: RoleDao,
    private val employeeDao: EmployeeDao,
) {
    // ── Checkout ──────────────────────────────────────────────────────────────

    /** Records an F&B checkout through the database on the IO dispatcher and returns its result. */
    suspend fun recordFnbCheckout(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        orderId: Long,
        tableId: Long,
        payments: List<SalesPayment>,
    ): Long = withContext(Dispatchers.IO) {
        db.recordFnbCheckout(salesMaster, items, orderId, tableId, payments)
    }

    // ── Roles ─────────────────────────────────────────────────────────────────

    fun observeRoles(): Flow<List<Role>> =
        roleDao.observeAll().flowOn(Dispatchers.IO)

    suspend fun getAllRoles(): List<Role> = withContext(Dispatchers.IO) { roleDao.getAll() }

    suspend fun getRoleById(roleId: String): Role? = withContext(Dispatchers.IO) { roleDao.getById(roleId) }

    suspend fun saveRole(roleId: String?, name: String, permissions: Set<Permission>): Role =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // An existing row is read only to carry over its isSystem flag. An unknown or null
            // roleId saves as a new non-system role.
            val existing = if (roleId != null) roleDao.getById(roleId) else null
            val role = Role(
                roleId = roleId ?: UUID.randomUUID().toString(),
                name = name,
                permissions = permissions.toCsv(),
                isSystem = existing?.isSystem ?: false,
                updatedAt = now,
                syncedToCloud = 0,
            )
            // syncedToCloud = 0 puts the role back in getUnsyncedRoles until markRoleSynced runs.
            roleDao.upsert(role)
            role
        }

    suspend fun deleteRole(roleId: String): Boolean = withContext(Dispatchers.IO) {
        // A role still assigned to any employee is never deleted; false tells the caller nothing
        // changed.
        if (roleDao.countEmployeesForRole(roleId) > 0) return@withContext false
        roleDao.deleteById(roleId); true
    }

    // Cloud sync

    suspend fun getUnsyncedRoles(): List<Role> = withContext(Dispatchers.IO) { roleDao.getUnsynced() }

    suspend fun markRoleSynced(roleId: String) = withContext(Dispatchers.IO) {
        roleDao.markSynced(roleId)
    }

    /**
     * Bulk-upserts roles pulled from the cloud.
     *
     * Last-write-wins: a cloud record is only applied if its updatedAt is >= the local
     * version's updatedAt OR the local version is already synced (meaning no unsaved
     * local edit could be overwritten).
     */
    suspend fun upsertRolesFromCloud(roles: List<Role>) = withContext(Dispatchers.IO) {
        val localMap = roleDao.getAll().associateBy { it.roleId }
        val toApply = roles.filter { cloud ->
            val local = localMap[cloud.roleId]
            // Order matters: a synced local row is replaced even when the cloud copy is older. The
            // timestamp is compared only for unsynced rows, and a tie goes to the cloud.
            when {
                local == null                     -> true   // new record from cloud
                local.syncedToCloud == 1          -> true   // local already clean — safe to overwrite
                cloud.updatedAt >= local.updatedAt -> true  // cloud is newer
                else                              -> false  // local has unsaved edits — skip
            }
        }
        // An empty pull, or one where every record was skipped, makes no write.
        if (toApply.isNotEmpty()) roleDao.upsertAll(toApply)
    }

    /** Seeds default Manager + Cashier roles when no roles exist yet. */
    suspend fun seedDefaultRolesIfNeeded() = withContext(Dispatchers.IO) {
        // Any existing role, including one pulled from the cloud, stops seeding.
        if (roleDao.getAll().isNotEmpty()) return@withContext
        val now = System.currentTimeMillis()
        // Fixed IDs mean seeding on several devices upserts the same two rows instead of
        // duplicating them. The Manager role gets every Permission except MANAGE_EMPLOYEES.
        roleDao.upsertAll(listOf(
            Role("sys-default-manager", "Manager",
                Permission.entries.filter { it != Permission.MANAGE_EMPLOYEES }.toSet().toCsv(),
                isSystem = false, updatedAt = now, syncedToCloud = 0),
            Role("sys-default-cashier", "Cashier",
                setOf(Permission.ACCESS_POS).toCsv(),
                isSystem = false, updatedAt = now, syncedToCloud = 0),
        ))
    }

    // ── Employees ─────────────────────────────────────────────────────────────

    fun observeEmployees(): Flow<List<Employee>> =
        employeeDao.observeAll().flowOn(Dispatchers.IO)

}
