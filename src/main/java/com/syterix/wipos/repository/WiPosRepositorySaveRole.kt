/*
 * Saves a role via upsert and returns the stored row.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.model.Permission
import com.syterix.wipos.model.toCsv
import java.util.UUID

internal suspend fun WiPosRepository.saveRoleImpl(roleId: String?, name: String, permissions: Set<Permission>): Role {
    // A null roleId means a new role under a random UUID; otherwise that role is overwritten.
    val id = roleId ?: UUID.randomUUID().toString()
    val role = Role(id, name, permissions.toCsv(), updatedAt = System.currentTimeMillis())
    roleDao.upsert(role)
    return role
}
