package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem

/**
 * Room fills items with every PackageOptionItem sharing this option's optionId.
 */
data class PackageOptionWithItems(
    @Embedded val option: PackageOption,
    @Relation(parentColumn = "optionId", entityColumn = "optionId")
    val items: List<PackageOptionItem>
)
