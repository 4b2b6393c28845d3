/*
 * Sync states are the singletons Idle, Syncing and Success, or an Error that carries a message.
 */
package com.syterix.wipos.supabase

sealed class ProductSyncStatus {
    object Idle : ProductSyncStatus()
    object Syncing : ProductSyncStatus()
    object Success : ProductSyncStatus()
    data class Error(val message: String) : ProductSyncStatus()
}
