package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup

/**
 * Room fills charges with each AdditionalCharge whose group_id equals this group's group_id.
 */
data class AdditionalChargeGroupWithCharges(
    @Embedded val group: AdditionalChargeGroup,
    @Relation(parentColumn = "group_id", entityColumn = "group_id", entity = AdditionalCharge::class)
    val charges: List<AdditionalCharge>
)
