package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup

/**
 * Room fills charges with each AdditionalCharge whose groupName equals this group's groupName.
 */
data class AdditionalChargeGroupWithCharges(
    @Embedded val group: AdditionalChargeGroup,
    @Relation(parentColumn = "groupName", entityColumn = "groupName", entity = AdditionalCharge::class)
    val charges: List<AdditionalCharge>
)
