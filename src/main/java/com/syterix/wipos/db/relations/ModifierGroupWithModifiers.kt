/*
 * Room loads a ModifierGroup with each Modifier that shares its group_id.
 */
package com.syterix.wipos.db.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup

data class ModifierGroupWithModifiers(
    @Embedded val group: ModifierGroup,
    @Relation(parentColumn = "group_id", entityColumn = "group_id")
    val modifiers: List<Modifier>
){
    /**
     * Recomputed on each read, this keeps only the modifiers whose isActive is true, in their
     * loaded order.
     */
    val activeModifiers: List<Modifier>
        get() = modifiers.filter { it.isActive }
}
