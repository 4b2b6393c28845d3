package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseSync

/** Report that this device hit the product limit. */
internal suspend fun reportProductLimitHit(context: Context) {
    // The device id is resolved first, so the report is tied to this device.
    SupabaseSync.logProductLimitHit(SupabaseAuth.getOrCreateDeviceId(context))
}
