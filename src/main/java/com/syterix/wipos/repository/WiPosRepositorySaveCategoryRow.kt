/*
 * Creates or replaces a category row. A null id gets a random UUID, and an existing row keeps only
 * its sortOrder. Name, image, active flag and timestamp always come from the arguments.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Category

import java.util.UUID

internal suspend fun WiPosRepository.saveCategoryRow(
    categoryId: String?,
    name: String,
    imageUrl: String?,
    isActive: Boolean,
): Category {
    val existing = categoryId?.let { categoryDao.getById(it) }
    val category = Category(
        categoryId = categoryId ?: UUID.randomUUID().toString(),
        name = name,
        imageUrl = imageUrl,
        isActive = isActive,
        sortOrder = existing?.sortOrder ?: 0,
        updatedAt = System.currentTimeMillis(),
    )
    categoryDao.upsert(category)
    return category
}
