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
        CatalogSnapshot(
            products = productDao.getAllProducts(),
            variants = productVariantDao.getAll(),
            categories = categoryDao.getAll(),
            packages = packageDao.getAll(),
            packageOptions = packageOptionDao.getAll(),
            packageOptionItems = packageOptionItemDao.getAll(),
            chargeGroups = additionalChargeGroupDao.getAll(),
            charges = additionalChargeDao.getAll(),
            productChargeLinks = productAdditionalChargeGroupDao.getAll(),
            employees = employeeDao.getAll(),
            roles = roleDao.getAll(),
            customers = customerDao.getAll(),
            posSettingsJson = posSettingsJson,
            barcodeSettingsJson = barcodeSettingsJson
        )
    }
}
