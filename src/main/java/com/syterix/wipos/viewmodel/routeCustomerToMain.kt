package com.syterix.wipos.viewmodel

import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.util.AppLogger

/**
 * Sends a customer upsert to Main; a failure is only logged.
 */
suspend fun routeCustomerToMain(phone: String, name: String?, remark: String?) {
    val r = LanClient.upsertCustomer(phone, name, remark)
    // A failure is only logged and never reaches the caller, who cannot tell whether Main accepted
    // the upsert.
    r.exceptionOrNull()?.let {
        AppLogger.w("PosViewModel", "customer upsert to Main deferred: ${it.message}")
    }
}
