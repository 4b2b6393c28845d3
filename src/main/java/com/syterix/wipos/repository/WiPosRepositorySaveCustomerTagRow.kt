package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.CustomerTag

import java.util.UUID

internal suspend fun WiPosRepository.saveCustomerTagRow(
    tagId: String?,
    name: String,
    color: String?,
): CustomerTag {
    // A null id creates a new tag; version is always written as 0.
    val tag = CustomerTag(
        id = tagId ?: UUID.randomUUID().toString(),
        name = name,
        color = color,
        version = 0,
    )
    customerTagDao.upsertTag(tag)
    return tag
}
