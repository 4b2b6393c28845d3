/*
 * Sends one customer to the cloud and, only when the push returns true, marks that customer as
 * synced in the local repository by phone.
 */
package com.syterix.wipos.lan

import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushCustomers
import com.syterix.wipos.util.AppLogger

internal suspend fun sendCustomerToCloud(customer: Customer, handler: RepoRequestHandler) {
    try {
        val pushed = SupabaseSync.pushCustomers(listOf(customer))
        if (pushed) handler.repo.markCustomerSynced(customer.phone)
    } catch (e: Exception) {
        // Any exception from the push or the marking is logged, not rethrown.
        AppLogger.w("RepoRequestHandler", "customer cloud push deferred to syncServiceCatalog: ${e.message}")
    }
}
