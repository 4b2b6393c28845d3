/*
 * Upserts package bundles into the remote packages table, matched on business_id plus package_id,
 * and reports success as a Boolean.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.util.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseSync.pushPackages(packages: List<PackageBundle>): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        if (packages.isNotEmpty()) {
            upsert("packages?on_conflict=business_id,package_id", token,
                buildPackagesJson(bizId, packages))
        }
        true
    } catch (e: Exception) {
        // Any exception is logged and turned into false, so callers learn of failures only through
        // the return value.
        AppLogger.w("SupabaseSync", "pushPackages failed: ${e.message}")
        false
    }
}
