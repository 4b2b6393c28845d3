/*
 * Saves a package option, then replaces its items. The option row is upserted first. Its items are
 * then deleted and rewritten from items, each pair read as barcode and quantity. A new option
 * starts at sortOrder 0, while an edit keeps its stored order.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import java.util.UUID
import kotlin.Pair

internal suspend fun WiPosRepository.savePackageOption(
    optionId: String?,
    packageId: String,
    name: String,
    price: Double,
    isActive: Boolean,
    items: List<Pair<String, Double>>,
): PackageOption {
    val existing = optionId?.let { packageOptionDao.getById(it) }
    val resolvedOptionId = optionId ?: UUID.randomUUID().toString()
    // The same timestamp goes on the option and all of its items.
    val now = System.currentTimeMillis()
    val option = PackageOption(
        optionId = resolvedOptionId,
        packageId = packageId,
        name = name,
        price = price,
        isActive = isActive,
        sortOrder = existing?.sortOrder ?: 0,
        updatedAt = now,
    )
    packageOptionDao.upsert(option)
    // The option's items are replaced as a whole.
    packageOptionItemDao.deleteByOption(resolvedOptionId)
    // An empty items list leaves the option with no items.
    packageOptionItemDao.upsertAll(
        items.map { (barcode, qty) ->
            PackageOptionItem(
                optionId = resolvedOptionId,
                productBarcode = barcode,
                qty = qty,
                updatedAt = now,
            )
        },
    )
    return option
}
