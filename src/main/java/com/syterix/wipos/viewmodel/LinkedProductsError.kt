/*
 * Writes a linked-products flow error's message to the log under the FnbViewModel tag.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.util.AppLogger

private fun linkedProductsError(e: Throwable) {
    AppLogger.e("FnbViewModel", "linkedProducts flow error: ${e.message}")
    // Don't crash — just log
}
