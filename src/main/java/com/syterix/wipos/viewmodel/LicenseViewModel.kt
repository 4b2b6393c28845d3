package com.syterix.wipos.viewmodel

import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.supabase.PushRolesBlock
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.PushSessionBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pushBusinessInfo
import com.syterix.wipos.supabase.pushCustomers
import com.syterix.wipos.supabase.pushEmployees
import com.syterix.wipos.supabase.pushKioskSession
import com.syterix.wipos.supabase.pushPosSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Best-effort push of local unsynced rows before logout, run at the start of
 * [LicenseViewModel.flushUnsyncedBeforeLogout]. Rows that fail stay unsynced, and no
 * failure reaches the caller.
 */
internal suspend fun LicenseViewModel.pushUnsyncedBeforeLogout() {
    withContext(Dispatchers.IO) {
    // Any exception skips every later step, but rows already marked synced stay marked.
    try {
        // Satellite devices never push sales, sessions or customers upstream;
        // master devices own that data and do push it.
        val isSatellite = SupabaseAuth.isSatellite()

        if (!isSatellite) {
        // Flush unsynced sales (repeat while a batch makes progress, so a large
        // backlog isn't limited to one batch before the user logs out).
        while (true) {
            val unsynced = wiPosRepo.getUnsyncedSales()
            if (unsynced.isEmpty()) break
            var anySucceeded = false
            for (sale in unsynced) {
                val items = wiPosRepo.getItemsByInvoice(sale.invoiceId)
                val comms = wiPosRepo.getCommissionsForInvoice(sale.invoiceId)
                val payments = wiPosRepo.getPaymentsForInvoice(sale.invoiceId)
                val ok = PushSaleBlock(
                    sale.invoiceId, sale, items, payments, comms
                )()
                if (ok) {
                    wiPosRepo.markSaleAsSynced(sale.invoiceId)
                    anySucceeded = true
                }
            }
            // Stop once a whole pass marks nothing, so a backlog that keeps failing can't loop
            // forever. One success is enough to try another pass.
            if (!anySucceeded) break
        }

        // Flush unsynced sessions
        val unsyncedSessions = wiPosRepo.getUnsyncedSessions()
        // Each session is pushed on its own, so one failure doesn't block the rest. A failed
        // one is not retried in this call.
        for (session in unsyncedSessions) {
            val success = PushSessionBlock(session.sessionId, session)()
            if (success) {
                wiPosRepo.markSessionSynced(session.sessionId)
            }
        }

        // Flush unsynced kiosk sessions (shift start/end).
        val unsyncedKiosk = wiPosRepo.getUnsyncedKioskSessions()
        for (row in unsyncedKiosk) {
            val success = pushKioskSession(row.sessionId, row)
            if (success) {
                wiPosRepo.markKioskSessionSynced(row.sessionId)
            }
        }
        } // end master-only sale/session flush

        // Flush unsynced roles
        val unsyncedRoles = wiPosRepo.getUnsyncedRoles()
        if (unsyncedRoles.isNotEmpty()) {
            // Roles go up as one batch, so either all are marked synced or none are and all
            // wait for the next attempt.
            val success = PushRolesBlock(unsyncedRoles)()
            if (success) {
                for (role in unsyncedRoles) {
                    wiPosRepo.markRoleSynced(role.roleId)
                }
            }
        }

        // Flush unsynced employees
        val unsyncedEmps = wiPosRepo.getUnsyncedEmployees()
        if (unsyncedEmps.isNotEmpty()) {
            val success = SupabaseSync.pushEmployees(unsyncedEmps)
            if (success) {
                for (emp in unsyncedEmps) { wiPosRepo.markEmployeeSynced(emp.employeeId) }
            }
        }

        // Flush unsynced customers (master-only customer push)
        if (!SupabaseAuth.isSatellite()) {
            val unsyncedCustomers = wiPosRepo.getUnsyncedCustomers()
            if (unsyncedCustomers.isNotEmpty()) {
                val success = SupabaseSync.pushCustomers(unsyncedCustomers)
                if (success) {
                    for (cust in unsyncedCustomers) { wiPosRepo.markCustomerSynced(cust.phone) }
                }
            }
        }

        // Flush unsynced settings when they are marked dirty.
        if (settingsRepo.isSettingsDirty()) {
            val s = settingsRepo.getSettings()
            // Only clear the dirty flag when BOTH the business row and
            // the pos_settings row succeed — otherwise a partial failure
            // would silently strand the failed payload.
            val businessOk = SupabaseSync.pushBusinessInfo(
                s.storeName, s.storeAddress, s.storePhone, s.storeRegNo)
            // The POS settings push is attempted even when the business info push failed. The
            // dirty flag stays set until both succeed in the same call.
            val settingsOk = SupabaseSync.pushPosSettings(s.toPosSettingsJson())
            if (businessOk && settingsOk) settingsRepo.setSettingsDirty(false)
        }
        } catch (e: Exception) {
            // Ignore failures on logout
        }
    }
}
