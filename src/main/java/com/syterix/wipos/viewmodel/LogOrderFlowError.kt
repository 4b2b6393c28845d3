/*
 * Logs order flow errors under TAG, recording only the exception message.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.AppLogger

fun logOrderFlowError(e: Throwable) {
    AppLogger.e(TAG, "order flow error: ${e.message}")
}
