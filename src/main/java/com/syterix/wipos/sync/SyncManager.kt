package com.syterix.wipos.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

/**
 * Schedules [SyncWorker] (periodic, and once on demand) and holds the state every run shares: the
 * lock that keeps two runs apart and the status the POS screen shows.
 */
object SyncManager {

    const val PERIODIC_WORK = "wipos-sync-periodic"
    const val NOW_WORK = "wipos-sync-now"

    /** Held by a running [SyncWorker]; an overlapping run skips. */
    val syncMutex = Mutex()

    private val _syncInfo = MutableStateFlow(PosSyncInfo())
    val syncInfo: StateFlow<PosSyncInfo> = _syncInfo.asStateFlow()

    private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /** Every 15 minutes (WorkManager's shortest period) while online; an existing schedule is kept. */
    fun schedulePeriodic(context: Context) {
        val work = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).setConstraints(online).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, work)
    }

    /** One run as soon as the device is online; a request made while one is pending or running runs after it. */
    fun requestSync(context: Context) {
        val work = OneTimeWorkRequestBuilder<SyncWorker>().setConstraints(online).build()
        WorkManager.getInstance(context).enqueueUniqueWork(NOW_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, work)
    }

    fun markSyncing() = _syncInfo.update { it.copy(isSyncing = true) }

    fun markSuccess() = _syncInfo.update { PosSyncInfo(lastSyncTime = System.currentTimeMillis()) }

    fun markError() = _syncInfo.update { it.copy(isSyncing = false, hasError = true) }
}
