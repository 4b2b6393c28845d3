package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.CustomerTag

import java.util.UUID

internal suspend fun WiPosRepository.saveCustomerTagRow(
    tagId: String?,
    name: String,
    color: String?,
): CustomerTag {
    // A null id creates a new tag; a null color is stored as "".
    val tag = CustomerTag(
        tagId = tagId ?: UUID.randomUUID().toString(),
        name = name,
        color = color ?: "",
    )
    customerTagDao.upsertTag(tag)
    return tag
}
