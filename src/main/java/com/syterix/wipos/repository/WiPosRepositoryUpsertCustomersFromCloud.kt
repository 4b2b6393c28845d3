package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Customer

internal suspend fun WiPosRepository.upsertCustomersFromCloudImpl(customers: List<Customer>): List<Customer> {
    val localNewer = mutableListOf<Customer>()
    for (c in customers) {
        val local = customerDao.getByPhone(c.phone)
        // Strictly newer local rows are kept and returned; equal timestamps let the cloud copy
        // win. A blank cloud name or remark keeps the local one, so a cloud record with name ""
        // never erases a name entered on this device. Applied rows are stored as synced.
        if (local != null && local.updatedAt > c.updatedAt) localNewer += local
        else customerDao.upsert(c.copy(
            name = c.name?.takeIf { it.isNotBlank() } ?: local?.name,
            remark = c.remark?.takeIf { it.isNotBlank() } ?: local?.remark,
            syncedToCloud = 1,
        ))
    }
    return localNewer
}
