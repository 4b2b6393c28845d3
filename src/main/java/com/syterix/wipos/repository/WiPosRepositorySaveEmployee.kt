/*
 * Creates or updates an employee and upserts it through employeeDao. A null employeeId gets a
 * random UUID, and a given PIN is hashed with a new salt from PinHasher.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.util.PinHasher
import java.util.UUID

internal suspend fun WiPosRepository.saveEmployee(
    employeeId: String?,
    pin: String?,
    name: String,
    roleId: String,
    isActive: Boolean,
): Employee {
    // The stored row is only read for its hash and salt, which are kept when pin is null.
    val existing = employeeId?.let { employeeDao.getById(it) }

    // A new PIN is hashed with a fresh salt; otherwise the stored hash and salt are kept.
    val (pinHash, pinSalt) = if (pin != null) {
        val salt = PinHasher.createSalt()
        PinHasher.hash(pin, salt) to salt
    } else {
        (existing?.pinHash ?: "") to (existing?.pinSalt ?: "")
    }

    val id = employeeId ?: UUID.randomUUID().toString()
    val emp = Employee(
        employeeId = id,
        name = name,
        pinHash = pinHash,
        pinSalt = pinSalt,
        roleId = roleId,
        isActive = isActive,
    )
    employeeDao.upsert(emp)
    return emp
}
