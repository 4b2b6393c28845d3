/*
 * Shows a completed sale or refund as an alert dialog whose body shows only the parts whose
 * arguments are given. The e-receipt QR is built from the token off the main thread and appears
 * once its bitmap is ready. The order row needs an order number, and its button also needs the
 * mark-ready callback.
 */
package com.syterix.wipos.ui.pos

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.util.formatMoney
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After a checkout (or a refund, with its own [title]): the invoice number, the change to hand
 * back, the e-receipt QR when the sale has a receipt token, and the ODS order number with its
 * mark-ready action when the sale went to the order display.
 */
@Composable
fun PaymentSuccessDialog(
    invoiceNumber: String,
    changeGiven: Double,
    receiptToken: String,
    odsOrderNo: String? = null,
    odsReady: Boolean = false,
    onMarkOrderReady: (() -> Unit)? = null,
    title: String = "Payment Successful",
    onPrint: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside and Done both call onDismiss, while Print Receipt only calls onPrint, so the
    // dialog stays open after printing.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = statusGood, modifier = Modifier.size(48.dp)) },
        title = { Text(title) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(invoiceNumber, style = MaterialTheme.typography.titleMedium)
                // No change line appears when changeGiven is 0 or less.
                if (changeGiven > 0.0) {
                    Text("Change: RM ${formatMoney(changeGiven)}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                }
                // A blank token skips the QR and its bitmap work entirely.
                if (receiptToken.isNotBlank()) {
                    // The same e-receipt link the customer display shows.
                    val receiptUrl = "https://receipt.shop.example/?token=$receiptToken"
                    // Keyed on the URL; nothing is drawn until the 400 px bitmap has been
                    // generated.
                    val qr by produceState<Bitmap?>(null, receiptUrl) {
                        value = withContext(Dispatchers.Default) { HitPayService.generateQrBitmap(receiptUrl, 400) }
                    }
                    qr?.let { Image(it.asImageBitmap(), contentDescription = "E-receipt QR", modifier = Modifier.size(140.dp)) }
                }
                if (odsOrderNo != null) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Order $odsOrderNo", style = MaterialTheme.typography.titleMedium)
                        // The button appears only when a callback is given, and once odsReady is
                        // true it is disabled and reads Ready.
                        if (onMarkOrderReady != null) {
                            OutlinedButton(onClick = onMarkOrderReady, enabled = !odsReady) { Text(if (odsReady) "Ready" else "Mark Ready") }
                        }
                    }
                }
            }
        },
        confirmButton = { Button(onClick = onDismiss) { Text("Done") } },
        dismissButton = { TextButton(onClick = onPrint) { Text("Print Receipt") } },
    )
}
