package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.AdditionalCharge

/** Create a new additional charge rule under a group, syncing it after insert. */
internal suspend fun InventoryViewModel.saveAdditionalCharge(
    groupId: Long,
    name: String,
    valueType: String,
    value: Double,
) {
    val entity = AdditionalCharge(groupId = groupId, name = name, valueType = valueType, value = value)
    val id = repository.insertAdditionalCharge(entity)
    // The pushed copy carries the id returned by the insert, since the built entity has none yet.
    pushAdditionalChargesResolved(listOf(entity.copy(chargeId = id)))
}
