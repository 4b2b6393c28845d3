/*
 * Loads a PackageBundle with its options by package_id; each option is a PackageOptionWithItems,
 * so Room fills that option's items through a second relation on option_id.
 */
package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption

data class PackageWithOptions(
    @Embedded val pkg: PackageBundle,
    @Relation(parentColumn = "package_id", entityColumn = "package_id", entity = PackageOption::class)
    val options: List<PackageOptionWithItems>
)
