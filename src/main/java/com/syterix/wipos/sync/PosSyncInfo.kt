package com.syterix.wipos.sync

/** The sync badge of the POS screen, fed by [SyncManager.syncInfo]. */
data class PosSyncInfo(
    val isSyncing: Boolean = false,
    val hasError: Boolean = false,
    val lastSyncTime: Long? = null,
)
