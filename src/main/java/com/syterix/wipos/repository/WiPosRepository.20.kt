package com.syterix.wipos.repository

import com.syterix.wipos.db.dao.AdditionalChargeDao
import com.syterix.wipos.db.dao.AdditionalChargeGroupDao
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every call moves to Dispatchers.IO, so DAO work never runs on the caller's thread. Callers may
 * invoke these from the main thread but must be inside a coroutine.
 */
class WiPosRepository(
    private val additionalChargeDao: AdditionalChargeDao,
    private val additionalChargeGroupDao: AdditionalChargeGroupDao
) {
    suspend fun getUnsyncedAdditionalCharges(): List<AdditionalCharge> =
        withContext(Dispatchers.IO) { additionalChargeDao.getUnsynced() }

    suspend fun markAdditionalChargeSynced(chargeId: Long) {
        withContext(Dispatchers.IO) { additionalChargeDao.markSynced(chargeId) }
    }

    suspend fun deleteAdditionalChargeGroup(group: AdditionalChargeGroup) {
        withContext(Dispatchers.IO) { additionalChargeGroupDao.delete(group) }
    }

    suspend fun getAllAdditionalChargeGroups(): List<AdditionalChargeGroup> =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getAll() }

    suspend fun getUnsyncedAdditionalChargeGroups(): List<AdditionalChargeGroup> =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getUnsynced() }

    suspend fun markAdditionalChargeGroupSynced(groupId: Long) {
        withContext(Dispatchers.IO) { additionalChargeGroupDao.markSynced(groupId) }
    }

    /**
     * Null means no group matched this cloud id, and callers must handle that case.
     */
    suspend fun getAdditionalChargeGroupByCloudId(cloudId: String): AdditionalChargeGroup? =
        withContext(Dispatchers.IO) { additionalChargeGroupDao.getByCloudId(cloudId) }

    /**
     * The Long comes straight from the DAO insert, unchanged.
     */
    suspend fun insertAdditionalCharge(charge: AdditionalCharge): Long =
        withContext(Dispatchers.IO) { additionalChargeDao.insert(charge) }

    suspend fun updateAdditionalCharge(charge: AdditionalCharge) {
        withContext(Dispatchers.IO) { additionalChargeDao.update(charge) }
    }

    suspend fun deleteAdditionalCharge(charge: AdditionalCharge) {
        withContext(Dispatchers.IO) { additionalChargeDao.delete(charge) }
    }
}
