/*
 * Replaces each option's items with the cloud rows, grouped by optionId.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.PackageOptionItem

internal suspend fun WiPosRepository.upsertPackageOptionItemsFromCloudImpl(items: List<PackageOptionItem>) {
    items.groupBy { it.optionId }.forEach { (optionId, rows) ->
        packageOptionItemDao.deleteByOption(optionId)
        packageOptionItemDao.upsertAll(rows)
    }
}
