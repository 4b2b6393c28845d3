package com.syterix.wipos.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.lan.SatelliteSaleOutbox
import com.syterix.wipos.model.mergeJsonObjects
import com.syterix.wipos.model.toBarcodeSettingsJson
import com.syterix.wipos.model.toFnbKitchenPrintersJson
import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.PushSaleBlock
import com.syterix.wipos.supabase.PushSessionBlock
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.fetchCloudProducts
import com.syterix.wipos.supabase.pullBusinessSettings
import com.syterix.wipos.supabase.pushBarcodeSettings
import com.syterix.wipos.supabase.pushBusinessInfo
import com.syterix.wipos.supabase.pushErrorLog
import com.syterix.wipos.supabase.pushFnbKitchenPrinters
import com.syterix.wipos.supabase.pushKioskSession
import com.syterix.wipos.supabase.pushPosSettings
import com.syterix.wipos.supabase.pushProducts
import com.syterix.wipos.util.AppLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background sync worker.
 *
 * Each run:
 *
 * 1. Retries unsynced sales (HQ only), counter sessions and kiosk
 *    sessions.
 *
 * 2. Flushes the satellite offline-sale outbox (satellite only).
 *
 * 3. Pushes pending settings edits, or applies the cloud's settings
 *    when there are none (HQ only).
 *
 * 4. Delta-polls product changes from the cloud and runs the service
 *    catalog sync (HQ only).
 *
 * Does nothing without a valid cloud token. Any failed step makes the
 * run end with retry().
 */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val repository = WiPosRepository(WiPosDatabase.getInstance(applicationContext))
    private val settingsRepo = SettingsRepository(applicationContext)

    override suspend fun doWork(): Result {
        // The worker may run in a process where no activity has opened the session store yet.
        SupabaseAuth.init(applicationContext)
        // No valid cloud token → nothing to sync.
        if (SupabaseAuth.getValidToken() == null) return Result.success()

        // Skip this run if a previous sync is still in flight.
        if (!SyncManager.syncMutex.tryLock()) {
            AppLogger.w(TAG, "Sync already in progress — skipping overlapping run")
            // Success rather than retry, so an overlapping run does not queue a backoff retry
            // behind the one in flight.
            return Result.success()
        }

        // The lock is taken before this, so a run that skipped never marks the shared state as
        // syncing.
        SyncManager.markSyncing()

        try {
        var anyFailed = false
        val isSatellite = SupabaseAuth.isSatellite()

        // ── Retry un-synced sales ─────────────────────────────────────
        // Push each unsynced invoice with its items, payments and
        // commissions, then mark it synced locally. Each push is
        // independent — if one fails, the others still go through.
        // A satellite does not push its sales from here.
        if (!isSatellite) {
        try {
            val unsynced = repository.getUnsyncedSales()
            // A false push lets the loop go on, but an exception from any call ends the loop,
            // leaving the remaining invoices for the next run.
            for (master in unsynced) {
                val items = repository.getItemsByInvoice(master.invoiceId)
                val payments = repository.getPaymentsForInvoice(master.invoiceId)
                val commissions = repository.getCommissionsForInvoice(master.invoiceId)
                val ok = PushSaleBlock(master.invoiceId, master, items, payments, commissions)()
                if (ok) {
                    // The sale is marked synced before its products are pushed, so a failed
                    // product push only fails the run and never resends the sale.
                    repository.markSaleAsSynced(master.invoiceId)
                    // Once the sale is in the cloud, push the current
                    // rows of the products it sold.
                    val soldBarcodes = items.map { it.barcode }.distinct()
                    val adjusted = soldBarcodes.mapNotNull { repository.getProductByBarcode(it) }
                    if (adjusted.isNotEmpty() && !SupabaseSync.pushProducts(adjusted)) {
                        AppLogger.e(TAG, "Stock/price push failed for invoice ${master.invoiceId} after its sale synced")
                        anyFailed = true
                    }
                } else {
                    AppLogger.e(TAG, "Sale push failed for invoice ${master.invoiceId}")
                    anyFailed = true
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Sales retry failed: ${e.message}", e)
            anyFailed = true
        }
        }

        // ── Retry un-synced counter sessions ──────────────────────────
        // Same shape: push each session, then mark it synced locally.
        try {
            val unsyncedSessions = repository.getUnsyncedSessions()
            for (session in unsyncedSessions) {
                val ok = PushSessionBlock(session.sessionId, session)()
                if (ok) {
                    repository.markSessionSynced(session.sessionId)
                } else {
                    AppLogger.e(TAG, "Counter session push failed for session ${session.sessionId}")
                    anyFailed = true
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Session retry failed: ${e.message}", e)
            anyFailed = true
        }

        // ── Retry un-synced kiosk sessions ────────────────────────────
        try {
            val unsyncedKioskSessions = repository.getUnsyncedKioskSessions()
            for (session in unsyncedKioskSessions) {
                val ok = pushKioskSession(session.sessionId, session)
                if (ok) {
                    repository.markKioskSessionSynced(session.sessionId)
                } else {
                    AppLogger.e(TAG, "Kiosk session push failed for session ${session.sessionId}")
                    anyFailed = true
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Kiosk session retry failed: ${e.message}", e)
            anyFailed = true
        }

        // ── Flush satellite offline-sale outbox ───────────────────────
        if (isSatellite) {
            try {
                // Runs whatever the earlier steps returned, and never sets anyFailed.
                SatelliteSaleOutbox.flush(applicationContext)
            } catch (e: Exception) {
                // Best-effort: a failed flush does not fail the run.
                AppLogger.w(TAG, "Satellite offline-sale flush failed: ${e.message}")
            }
        }

        // ── Sync settings (HQ-only) ───────────────────────────────────
        if (!isSatellite) try {
            // Two directions, mutually exclusive per run:
            //
            // 1. Dirty → push the local settings.
            // 2. Clean → pull the cloud settings and apply them locally.
            if (settingsRepo.isSettingsDirty()) {
                val s = settingsRepo.getSettings()
                val infoOk = SupabaseSync.pushBusinessInfo(s.storeName, s.storeAddress, s.storePhone, s.storeRegNo)
                // Push-merge: pull current cloud pos_settings, overlay
                // the local values, push the union so keys only the
                // cloud knows are kept.
                val cloudSettings = SupabaseSync.pullBusinessSettings()
                // If the pull returned null, merging over "{}" pushes only the local keys.
                val existingPos = cloudSettings?.posSettingsJson ?: "{}"
                val overlayPos = s.toPosSettingsJson()
                val mergedPos = mergeJsonObjects(existingPos, overlayPos)
                val settingsOk = SupabaseSync.pushPosSettings(mergedPos)
                // Same push-merge shape as posSettings above.
                val existingBarcode = cloudSettings?.barcodeSettingsJson ?: "{}"
                val overlayBarcode = s.toBarcodeSettingsJson()
                val mergedBarcode = mergeJsonObjects(existingBarcode, overlayBarcode)
                val barcodeOk = SupabaseSync.pushBarcodeSettings(mergedBarcode)
                // Kitchen printers are pushed as the whole local list.
                val printersOk = pushFnbKitchenPrinters(s.toFnbKitchenPrintersJson())
                // The dirty flag clears only when all four pushes succeed. Otherwise the next run
                // pushes all four again.
                if (infoOk && settingsOk && barcodeOk && printersOk) {
                    settingsRepo.setSettingsDirty(false)
                } else {
                    AppLogger.e(TAG, "Settings push failed (info=$infoOk, settings=$settingsOk, barcode=$barcodeOk, printers=$printersOk)")
                    anyFailed = true
                }
            } else {
                // A null pull leaves local settings untouched and does not count as a failure.
                val cloud = SupabaseSync.pullBusinessSettings()
                if (cloud != null) {
                    settingsRepo.applyCloudBusinessInfo(cloud.name, cloud.address, cloud.phone, cloud.regNo)
                    settingsRepo.applyCloudBarcodeSettings(cloud.barcodeSettingsJson)
                    settingsRepo.applyCloudPosSettings(cloud.posSettingsJson)
                    settingsRepo.applyCloudFnbKitchenPrinters(cloud.fnbKitchenPrintersJson)
                    // The cloud has no kitchen printers but this device
                    // has some configured locally — push them up.
                    if (cloud.fnbKitchenPrintersJson == "[]") {
                        val local = settingsRepo.getSettings()
                        if (local.fnbKitchenPrinters.isNotEmpty()) {
                            // The result is not checked, so a failure here does not fail the run.
                            pushFnbKitchenPrinters(local.toFnbKitchenPrintersJson())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Settings sync failed: ${e.message}", e)
            anyFailed = true
        }

        // ── Delta-poll stock/price/product changes (HQ-only) ──────────
        if (!isSatellite) try {
            val since = settingsRepo.getLastStockPoll()
            // The start time is taken before the fetch and saved as the next baseline, so cloud
            // edits made while the fetch runs fall inside the next window. For example, with since
            // = 1000 and pollStart = 5000, an edit stamped 5002 is picked up next run.
            val pollStart = System.currentTimeMillis()
            val (changed, complete) = SupabaseSync.fetchCloudProducts(since)
            if (changed.isNotEmpty()) {
                // Apply the fetched products on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    // Applied before upsertProductsIfNewer, which decides which local rows are
                    // newer than these fetched copies.
                    SupabaseSync.applyFetchedProducts(changed, applicationContext)
                }

                // Push back local products that are newer than the
                // fetched cloud copies.
                val localNewer = repository.upsertProductsIfNewer(changed)
                if (localNewer.isNotEmpty()) {
                    val pbOk = SupabaseSync.pushProducts(localNewer)
                    if (!pbOk) {
                        AppLogger.e(TAG, "Push-back of ${localNewer.size} locally-newer product(s) failed after stock poll")
                        anyFailed = true
                    }
                }

                // Replace the local variants of each changed product
                // with the cloud's set (none if the cloud has none).
                val cloudVariants = SupabaseSync.fetchCloudVariants(changed.map { it.barcode })
                for (product in changed) {
                    // A barcode missing from the result clears that product's local variants.
                    repository.saveVariants(product.barcode, cloudVariants[product.barcode] ?: emptyList())
                }
            }

            // Only advance the baseline if the poll covered every
            // page — otherwise leave lastStockPoll put and let the
            // next run re-cover the same window.
            if (complete) {
                // The saved value is pollStart, not the time the poll finished.
                settingsRepo.saveLastStockPoll(pollStart)
            } else {
                AppLogger.e(TAG, "Stock poll did not complete (partial fetchCloudProducts result)")
                anyFailed = true
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "Stock poll failed: ${e.message}", e)
            anyFailed = true
        }

        // ── Service catalog — HQ-ONLY ─────────────────────────────────
        if (!isSatellite) try {
            ServiceCatalogSync.run(repository)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Service catalog sync failed: ${e.message}", e)
            anyFailed = true
        }

        // Retry hands the schedule back to WorkManager's backoff. The failure streak grows by one
        // for each failed run.
        return if (anyFailed) {
            SyncManager.markError()
            escalateIfPersistent()
            Result.retry()
        } else {
            // A fully-healthy run resets the failure streak.
            settingsRepo.clearSyncFailureStreak()
            SyncManager.markSuccess()
            Result.success()
        }
        } finally {
            // Reached only when tryLock succeeded, so unlock always pairs with this run's own
            // lock.
            SyncManager.syncMutex.unlock()
        }
    }

    /**
     * Records a failed sync (see [SettingsRepository.recordSyncFailure])
     * and, once the streak reaches [SYNC_AUTO_REPORT_THRESHOLD], files an
     * automatic error report — at most once until the report flag is
     * reset.
     */
    private suspend fun escalateIfPersistent() {
        val streak = settingsRepo.recordSyncFailure()
        // With a threshold of 4, streaks 1 to 3 return here and the fourth consecutive failure
        // files the report.
        if (streak < SYNC_AUTO_REPORT_THRESHOLD) return
        // Once sent, later failures in the same streak file nothing more until the flag is reset.
        if (settingsRepo.isSyncAutoReportSent()) return

        // Formats the stored epoch millis in the device's default locale.
        val firstFailedAt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(Date(settingsRepo.getSyncFirstFailedAt()))

        val ok = SupabaseSync.pushErrorLog(
            deviceId = SupabaseAuth.getOrCreateDeviceId(applicationContext),
            reportedBy = "Auto-report (sync failure)",
            appVersion = SupabaseAuth.APP_VERSION,
            logText = AppLogger.snapshot(),
            notes =
                "Automatic report: sync has failed $streak consecutive times " +
                    "since $firstFailedAt.",
        )
        // The flag is set only on a successful push, so a failed report is tried again on the next
        // failing run.
        if (ok) settingsRepo.markSyncAutoReportSent()
    }

    private companion object {
        const val TAG = "SyncWorker"

        // How many consecutive failed syncs before this device
        // automatically files an error report.
        const val SYNC_AUTO_REPORT_THRESHOLD = 4
    }
}
