/*
 * Adds a category under a random UUID when no category with the given name exists yet.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.Category
import java.util.UUID

suspend fun WiPosRepository.ensureCategoryExists(name: String) {
    // Blank names never create a category.
    if (name.isBlank()) return

    if (categoryDao.getByName(name) == null) {
        val category = Category(
            categoryId = UUID.randomUUID().toString(),
            name = name,
        )
        categoryDao.upsert(category)
    }
}
