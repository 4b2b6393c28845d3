/*
 * Logs modifier group flow failures under the shared TAG.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.AppLogger

const val TAG = "FnbViewModel"

fun logModifierGroupsError(e: Throwable) {
    AppLogger.e(TAG, "modifier groups flow error: ${e.message}")
}
