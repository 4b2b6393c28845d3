package com.syterix.wipos

import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushProducts

/**
 * Only rows that the clear returns are pushed, and an empty result makes no cloud call.
 */
private suspend fun clearAdditionalPricesAndPush(repository: WiPosRepository) {
    // Clear additional prices — returns the updated rows for cloud push
    val updated = repository.clearAllAdditionalPrices()

    // Push the updated rows to Supabase
    if (updated.isNotEmpty()) {
        SupabaseSync.pushProducts(updated)
    }
}
