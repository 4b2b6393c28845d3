/*
 * Passes oldName and newName to productDao first, then upserts the category row under categoryId
 * with newName and the current time.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Category

internal suspend fun WiPosRepository.renameCategoryRow(
    oldName: String,
    newName: String,
    categoryId: String,
): Category {
    productDao.renameCategory(oldName, newName)
    val existing = categoryDao.getById(categoryId)
    // A missing row is recreated from categoryId and newName; an existing row keeps its other
    // fields.
    val updated = (existing ?: Category(categoryId = categoryId, name = newName))
        .copy(name = newName, updatedAt = System.currentTimeMillis())
    categoryDao.upsert(updated)
    return updated
}
