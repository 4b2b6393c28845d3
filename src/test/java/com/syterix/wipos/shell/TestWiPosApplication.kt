package com.syterix.wipos.shell

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.syterix.wipos.WiPosApplication

/**
 * The app's own Application, with WorkManager started first: on a device androidx.startup's
 * provider does that, and Robolectric runs no providers.
 */
class TestWiPosApplication : WiPosApplication() {
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        super.onCreate()
    }
}
