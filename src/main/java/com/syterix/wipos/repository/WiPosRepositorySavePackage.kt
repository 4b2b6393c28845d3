package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.PackageBundle
import java.util.UUID

internal suspend fun WiPosRepository.savePackage(
    packageId: String?,
    name: String,
    description: String,
    imageUrl: String,
    isActive: Boolean,
): PackageBundle {
    // Only sortOrder is carried over, and a new package starts at 0. createdAt takes the current
    // time on every save.
    val existing = packageId?.let { packageDao.getById(it) }
    val pkg = PackageBundle(
        id = packageId ?: UUID.randomUUID().toString(),
        name = name,
        description = description,
        imageUrl = imageUrl,
        isActive = isActive,
        sortOrder = existing?.sortOrder ?: 0,
        createdAt = System.currentTimeMillis(),
    )
    packageDao.upsert(pkg)
    return pkg
}
