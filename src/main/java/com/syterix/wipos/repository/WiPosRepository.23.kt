package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.EmployeeDao
import com.syterix.wipos.db.dao.PackageDao
import com.syterix.wipos.db.dao.PackageOptionDao
import com.syterix.wipos.db.dao.PackageOptionItemDao
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.relations.PackageOptionWithItems
import com.syterix.wipos.db.relations.PackageWithOptions
import com.syterix.wipos.util.PinHasher
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class WiPosRepository(
    private val employeeDao: EmployeeDao,
    private val packageDao: PackageDao,
    private val packageOptionDao: PackageOptionDao,
    private val packageOptionItemDao: PackageOptionItemDao
) {

    suspend fun getAllActiveEmployees(): List<Employee> = withContext(Dispatchers.IO) { employeeDao.getAllActive() }

    suspend fun saveEmployee(employeeId: String?, name: String?, pin: String?, roleId: String?, isActive: Boolean): Employee =
        withContext(Dispatchers.IO) {
            // A name or role of only whitespace fails the same as null.
            val trimmedName = requireNotNull(name) { "Name is required." }.trim()
            require(trimmedName.isNotEmpty()) { "Name is required." }
            val trimmedRoleId = requireNotNull(roleId) { "Role is required." }.trim()
            require(trimmedRoleId.isNotEmpty()) { "Role is required." }

            val existing = employeeId?.let { employeeDao.getById(it) }
            val now = System.currentTimeMillis()
            // A new salt is made only for a new employee, so an existing hash remains verifiable.
            val salt = existing?.pinSalt ?: PinHasher.createSalt()
            // A blank PIN keeps the stored hash, which stays valid because the salt above is
            // reused; only a non-blank PIN is rehashed.
            val hash = if (pin.isNullOrBlank()) existing?.pinHash ?: PinHasher.hash(pin ?: "", salt) else PinHasher.hash(pin, salt)

            // An unknown caller-supplied ID is kept rather than replaced, and syncedToCloud = 0
            // queues the row for upload.
            val employee = Employee(
                employeeId = existing?.employeeId ?: (employeeId ?: UUID.randomUUID().toString()),
                name = trimmedName,
                pinHash = hash,
                pinSalt = salt,
                roleId = trimmedRoleId,
                isActive = isActive,
                syncedToCloud = 0,
                updatedAt = now,
                createdAt = existing?.createdAt ?: now
            )
            employeeDao.upsert(employee)
            employee
        }

    suspend fun deleteEmployee(employeeId: String): Unit = withContext(Dispatchers.IO) { employeeDao.deleteById(employeeId) }

    suspend fun getUnsyncedEmployees(): List<Employee> = withContext(Dispatchers.IO) { employeeDao.getUnsynced() }

    suspend fun markEmployeeSynced(employeeId: String): Unit = withContext(Dispatchers.IO) { employeeDao.markSynced(employeeId) }

    suspend fun upsertEmployeesFromCloud(employees: List<Employee>): Unit =
        withContext(Dispatchers.IO) {
            val localById = employeeDao.getAll().associateBy { it.employeeId }
            // Keep a local row only when it has unsynced changes newer than the cloud copy.
            val toUpsert = employees.filter { cloud ->
                val local = localById[cloud.employeeId]
                // Equal timestamps favor the cloud copy, and a local row already synced is always
                // overwritten.
                local == null || local.syncedToCloud == 1 || cloud.updatedAt >= local.updatedAt
            }
            // An empty list skips the write.
            if (toUpsert.isNotEmpty()) employeeDao.upsertAll(toUpsert)
        }

    suspend fun verifyPin(pin: String): Employee? =
        withContext(Dispatchers.IO) {
            // Each row has its own salt, so every active employee is checked in turn; if two share
            // a PIN, the first returned wins.
            employeeDao.getAllActive().firstOrNull { PinHasher.verify(pin, it.pinSalt, it.pinHash) }
        }

    /**
     * Emits again whenever any of the three tables changes.
     */
    fun observePackagesWithOptions(): Flow<List<PackageWithOptions>> =
        combine(
            packageDao.observeAll(),
            packageOptionDao.observeAll(),
            packageOptionItemDao.observeAll()
        ) { packages, options, items ->
            val itemsByOptionId = items.groupBy { it.optionId }
            // Options whose package is absent are dropped; a package with no options gets an empty
            // list.
            val optionsByPackageId = options.groupBy { it.packageId }

            packages.map { pkg ->
                val pkgOptions = optionsByPackageId[pkg.packageId].orEmpty().map { option ->
                    PackageOptionWithItems(
                        option,
                        itemsByOptionId[option.optionId].orEmpty()
                    )
                }
                PackageWithOptions(pkg, pkgOptions)
            }
        }.flowOn(Dispatchers.IO)

    suspend fun getPackageWithOptions(packageId: String): PackageWithOptions? = withContext(Dispatchers.IO) {
        // Null means the package does not exist.
        val pkg = packageDao.getById(packageId) ?: return@withContext null
        // Runs one item query per option.
        val options = packageOptionDao.getByPackage(packageId).map { option ->
            PackageOptionWithItems(
                option,
                packageOptionItemDao.getByOption(option.optionId)
            )
        }
        PackageWithOptions(pkg, options)
    }

    suspend fun savePackage(packageId: String?, name: String, description: String, imageUrl: String?, isActive: Boolean): PackageBundle =
        withContext(Dispatchers.IO) {
            val existing = packageId?.let { packageDao.getById(it) }
            val now = System.currentTimeMillis()
            val entity = PackageBundle(
                packageId = existing?.packageId ?: (packageId ?: UUID.randomUUID().toString()),
                name = name,
                description = description,
                imageUrl = imageUrl,
                isActive = isActive,
                syncedToCloud = 0,
                updatedAt = now,
                createdAt = existing?.createdAt ?: now
            )
            packageDao.upsert(entity)
            entity
        }

}
