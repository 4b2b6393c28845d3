package com.syterix.wipos.ui

import android.graphics.Bitmap
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import com.syterix.wipos.hitpay.HitPayService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Renders a 600px QR code for the receipt URL off the main thread and publishes it as the produced state.
suspend fun ProduceStateScope<Bitmap?>.produceReceiptQrBitmap(receipt: State<CustomerDisplayBridge.ReceiptOverlay>) {
    value = withContext(Dispatchers.Default) {
        // Reads receipt.value once, on the background thread; a later URL change shows only if
        // this producer reruns.
        HitPayService.generateQrBitmap(receipt.value.receiptUrl, 600)
    }
}
