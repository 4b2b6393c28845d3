/*
 * Makes the remote item list of one package option match the local list by deleting every row for
 * this business and option, then inserting the given items.
 */
package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.util.AppLogger

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Replace the remote package option items of [optionId] with [items]. */
suspend fun SupabaseSync.pushPackageOptionItems(
    optionId: String,
    items: List<PackageOptionItem>
): Boolean = withContext(Dispatchers.IO) {
    val (token, bizId) = creds() ?: return@withContext false
    try {
        // The option id is URL-encoded because it goes into the query string as a filter value,
        // and an empty items list leaves the option with no remote rows.
        deleteWhere("package_option_items",
            "business_id=eq.$bizId&option_id=eq.${URLEncoder.encode(optionId, "UTF-8")}",
            token)
        if (items.isNotEmpty()) {
            insert("package_option_items", token,
                buildPackageOptionItemsJson(bizId, items))
        }
        true
    } catch (e: Exception) {
        AppLogger.w(
            "SupabaseSync", "pushPackageOptionItems failed: ${e.message}")
        false
    }
}
