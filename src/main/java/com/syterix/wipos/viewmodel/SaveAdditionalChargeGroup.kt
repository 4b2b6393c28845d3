package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushAdditionalChargeGroups

/** Create a new additional charge group, syncing it after insert. */
internal suspend fun InventoryViewModel.saveAdditionalChargeGroup(name: String) {
    val entity = AdditionalChargeGroup(name = name)
    val id = repository.insertAdditionalChargeGroup(entity)
    // Push the copy with the generated id, because the built entity still lacks it.
    SupabaseSync.pushAdditionalChargeGroups(listOf(entity.copy(groupId = id)))
}
