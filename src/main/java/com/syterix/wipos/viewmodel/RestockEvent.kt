/*
 * One-off outcomes of restocking: a saved restock number, or a message.
 */
package com.syterix.wipos.viewmodel

sealed class RestockEvent {
    data class Success(val restockNumber: String) : RestockEvent()
    data class ShowMessage(val message: String) : RestockEvent()
}
