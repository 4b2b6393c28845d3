/*
 * Collects product sync statuses and, after a Success or Error, resets the status three seconds
 * later. The pending reset lives in the view model's syncResetJob, so every new emission cancels
 * the previous timer first.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.supabase.ProductSyncStatus
import com.syterix.wipos.supabase.SupabaseSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class SyncStatusCollector<T>(
    private val model: InventoryViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<ProductSyncStatus> {
    override suspend fun emit(value: ProductSyncStatus) {
        // Cancel any in-flight reset timer
        model.syncResetJob?.cancel()

        // Only schedule a 3-second auto-reset for terminal states
        when (value) {
            is ProductSyncStatus.Success,
            is ProductSyncStatus.Error -> {
                // Storing the job lets a status arriving within the three seconds stop the older
                // timer from resetting it.
                model.syncResetJob = scope.launch {
                    delay(3_000L)
                    SupabaseSync.resetProductSyncStatus()
                }
            }
            else -> {} // Other states — no timer
        }
    }
}
