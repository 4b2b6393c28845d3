/*
 * Stores each category's index in orderedIds as its sortOrder, one upsert per id.
 */
package com.syterix.wipos.repository

internal suspend fun WiPosRepository.reorderCategoryRows(orderedIds: List<String>) {
    orderedIds.forEachIndexed { index, id ->
        val existing = categoryDao.getById(id)
        // Ids with no row are skipped, so their indices leave gaps in sortOrder.
        if (existing != null) {
            categoryDao.upsert(existing.copy(sortOrder = index))
        }
    }
}
