package com.syterix.wipos

import androidx.compose.runtime.MutableState

// Collects POS view-model events into the success and unsaved-payment dialog states.
// Never returns normally; runs until the calling coroutine is cancelled.
suspend fun collectPosEvents(
    activity: MainActivity,
    successEvent: MutableState<com.syterix.wipos.viewmodel.PosEvent.CheckoutSuccess?>,
    unsavedPaymentEvent: MutableState<com.syterix.wipos.viewmodel.PosEvent.PaymentCaptureUnsaved?>,
) {
    // One collector handles all events in order; each emit finishes before the next event is
    // delivered.
    activity.posViewModel.events.collect(PosEventCollector(activity, successEvent, unsavedPaymentEvent))
}
