package com.syterix.wipos.ui

import android.graphics.Bitmap
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Renders the QR overlay bitmap off the main thread and publishes it as the produced state.
suspend fun ProduceStateScope<Bitmap?>.produceQrOverlayBitmap(qr: State<CustomerDisplayBridge.QrOverlay?>) {
    // State keeps its initial value until rendering finishes; the assignment runs back in the
    // caller's context.
    value = withContext(Dispatchers.Default) { renderQrOverlay(qr) }
}
