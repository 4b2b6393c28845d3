package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.PackageBundle
import java.util.UUID

internal suspend fun WiPosRepository.savePackage(
    packageId: String?,
    name: String,
    description: String,
    imageUrl: String?,
    isActive: Boolean,
): PackageBundle {
    // Only sortOrder is carried over, and a new package starts at 0. updatedAt takes the current
    // time on every save, and syncedToCloud = 0 queues the row for upload.
    val existing = packageId?.let { packageDao.getById(it) }
    val pkg = PackageBundle(
        packageId = packageId ?: UUID.randomUUID().toString(),
        name = name,
        description = description,
        imageUrl = imageUrl,
        isActive = isActive,
        sortOrder = existing?.sortOrder ?: 0,
        updatedAt = System.currentTimeMillis(),
    )
    packageDao.upsert(pkg)
    return pkg
}
