/*
 * Upserts package options into the remote table, matched on business_id plus option_id, and
 * reports success as a Boolean.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.pushPackageOptions(options: List<PackageOption>): Boolean = withContext(Dispatchers.IO) {
    // Missing credentials return false before any request is made, while an empty list makes no
    // request and returns true.
    val (token, bizId) = creds() ?: return@withContext false
    try {
        if (options.isNotEmpty()) {
            upsert("package_options?on_conflict=business_id,option_id", token,
                buildPackageOptionsJson(bizId, options))
        }
        true
    } catch (e: Exception) {
        AppLogger.w("SupabaseSync", "pushPackageOptions failed: ${e.message}")
        false
    }
}
