package com.syterix.wipos

import com.syterix.wipos.sync.SyncManager

/** Asks the sync manager to run a sync. */
internal class RequestSyncAction(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        // Uses the application context, which outlives the activity.
        SyncManager.requestSync(activity.applicationContext)
    }
}
