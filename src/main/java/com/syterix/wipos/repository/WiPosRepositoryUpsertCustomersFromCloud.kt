package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Customer

internal suspend fun WiPosRepository.upsertCustomersFromCloudImpl(customers: List<Customer>): List<Customer> {
    val localNewer = mutableListOf<Customer>()
    for (c in customers) {
        val local = customerDao.getByPhone(c.phone)
        // Strictly newer local rows are kept and returned; equal timestamps let the cloud copy
        // win.
        if (local != null && local.updatedAt > c.updatedAt) localNewer += local
        else customerDao.upsert(c.copy(synced = 1))
    }
    return localNewer
}
