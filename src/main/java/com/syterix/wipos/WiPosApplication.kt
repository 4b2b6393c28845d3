package com.syterix.wipos

import android.app.Application
import android.content.Context
import com.syterix.wipos.sync.SyncManager
import com.syterix.wipos.util.LocaleManager

/**
 * Application entry point.
 */
open class WiPosApplication : Application() {

    override fun attachBaseContext(base: Context) {
        // Apply the user's saved language so `R.string.*` resolves to the chosen
        // locale everywhere.
        super.attachBaseContext(LocaleManager.wrap(base, LocaleManager.cachedTag(base)))
    }

    override fun onCreate() {
        super.onCreate()
        // Schedule a periodic background sync and kick one off immediately so data
        // syncs on every app start.
        SyncManager.schedulePeriodic(this)
        // Application.onCreate runs whenever the process starts for any component, so this sync
        // runs on every process start, alongside the periodic schedule.
        SyncManager.requestSync(this)
    }
}
