/*
 * Test print progress: idle, loading, or done with an outcome and message.
 */
package com.syterix.wipos.viewmodel

sealed class TestPrintState {
    object Idle    : TestPrintState()
    object Loading : TestPrintState()
    data class Done(val success: Boolean, val message: String) : TestPrintState()
}
