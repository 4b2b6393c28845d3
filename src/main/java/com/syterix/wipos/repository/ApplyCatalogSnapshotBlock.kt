package com.syterix.wipos.repository

import com.syterix.wipos.model.CatalogSnapshot

/**
 * Replaces the local catalog with the state in [snap].
 * Children are cleared before parents.
 */
internal suspend fun WiPosRepository.applyCatalogSnapshotBlock(snap: CatalogSnapshot) {
    // Children first, so no reference into them blocks the parent deletes below.
    productAdditionalChargeGroupDao.deleteAll()
    packageOptionItemDao.deleteAll()
    productVariantDao.deleteAll()
    additionalChargeDao.deleteAll()
    packageOptionDao.deleteAll()
    packageDao.deleteAll()
    additionalChargeGroupDao.deleteAll()
    employeeDao.deleteAll()
    roleDao.deleteAll()
    categoryDao.deleteAll()

    // Roles/categories before employees/products.
    roleDao.upsertAll(snap.roles)
    categoryDao.upsertAll(snap.categories)
    // Products are not cleared above: IGNORE first, then UPDATE the ones that
    // were already present (rowId == -1).
    val rowIds = productDao.insertOrIgnoreProducts(snap.products)
    // rowIds lines up index-for-index with snap.products, so a -1 at i marks snap.products[i] as
    // an existing row.
    val lost = snap.products.filterIndexed { i, _ -> rowIds[i] == -1L }
    if (lost.isNotEmpty()) productDao.updateProducts(lost)
    // Local products absent from the snapshot are deactivated, not deleted.
    val serverBarcodes = snap.products.mapTo(HashSet()) { it.barcode }
    for (local in productDao.getAllProducts()) {
        // Products that are already inactive are skipped, so only the ones that change are
        // written.
        if (local.barcode !in serverBarcodes && local.isActive) {
            productDao.deactivateProduct(local.barcode)
        }
    }
    employeeDao.upsertAll(snap.employees)
    additionalChargeGroupDao.upsertAll(snap.chargeGroups)
    additionalChargeDao.upsertAll(snap.charges)
    packageDao.upsertAll(snap.packages)
    packageOptionDao.upsertAll(snap.packageOptions)
    packageOptionItemDao.upsertAll(snap.packageOptionItems)
    // Variants were cleared above, so plain inserts suffice.
    productVariantDao.insertAll(snap.variants)
    productAdditionalChargeGroupDao.linkAll(snap.productChargeLinks)
    // Customers are never cleared here, so ones missing from the snapshot stay.
    customerDao.upsertAll(snap.customers)
}
