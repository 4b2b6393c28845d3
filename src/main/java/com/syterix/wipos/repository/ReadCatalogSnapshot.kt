package com.syterix.wipos.repository

import androidx.room.withTransaction
import com.syterix.wipos.model.CatalogSnapshot

/** Reads all catalog entities from the local database, in one transaction,
 *  into a CatalogSnapshot together with the given settings JSON. */
internal suspend fun WiPosRepository.readCatalogSnapshot(
    posSettingsJson: String,
    barcodeSettingsJson: String
): CatalogSnapshot {
    // One transaction makes every list come from the same database state, so a concurrent write
    // cannot leave variants or options referring to rows missing from another list.
    return db.withTransaction {
        // Packages and charge groups are read active only, so the rows under a switched-off one
        // stay behind with it: sent alone they break the foreign keys where the snapshot is applied.
        val packages = packageDao.getAll()
        val options = packageOptionDao.getAll().filter { o -> packages.any { it.packageId == o.packageId } }
        val groups = additionalChargeGroupDao.getAll()
        CatalogSnapshot(
            products = productDao.getAllProducts(),
            variants = productVariantDao.getAll(),
            categories = categoryDao.getAll(),
            packages = packages,
            packageOptions = options,
            packageOptionItems = packageOptionItemDao.getAll().filter { i -> options.any { it.optionId == i.optionId } },
            chargeGroups = groups,
            charges = additionalChargeDao.getAll().filter { c -> groups.any { it.groupId == c.groupId } },
            productChargeLinks = productAdditionalChargeGroupDao.getAll().filter { l -> groups.any { it.groupId == l.groupId } },
            employees = employeeDao.getAll(),
            roles = roleDao.getAll(),
            customers = customerDao.getAll(),
            posSettingsJson = posSettingsJson,
            barcodeSettingsJson = barcodeSettingsJson
        )
    }
}
