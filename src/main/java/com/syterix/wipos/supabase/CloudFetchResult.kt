/*
 * Bundles a generic list of fetched items with a Boolean completeness flag.
 */
package com.syterix.wipos.supabase

data class CloudFetchResult<T>(
    val items: List<T>,
    val complete: Boolean,
)
