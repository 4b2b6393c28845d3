package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem

/**
 * Room fills items with every PackageOptionItem sharing this option's option_id.
 */
data class PackageOptionWithItems(
    @Embedded val option: PackageOption,
    @Relation(parentColumn = "option_id", entityColumn = "option_id")
    val items: List<PackageOptionItem>
)
