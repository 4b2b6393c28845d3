/*
 * Runs a kiosk DuitNow QR payment: it creates a HitPay payment for the total, shows that payment's
 * QR code, then polls the payment status until it completes, fails, expires or times out. A single
 * qrState value drives the UI. It moves from Creating to Active, then either to Failed or, on
 * completion, hands the payment id to onPaymentConfirmed. The Retry button bumps retryCount, which
 * restarts the whole create-and-poll effect from Creating.
 */
package com.syterix.wipos.ui.kiosk

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.ui.DuitNowQrCard
import com.syterix.wipos.ui.theme.KioskTokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun KioskQrScreen(
    total: Double,
    apiKey: String,
    sandbox: Boolean,
    onPaymentConfirmed: (paymentId: String) -> Unit,
    onBack: () -> Unit,
) {
    // Only its changes matter: each increment is a new key for the LaunchedEffect below, which
    // cancels any running poll and starts a fresh payment.
    var retryCount by remember { mutableIntStateOf(0) }
    // Only the effect writes it; the composition reads it to pick which of the three panels to
    // draw.
    var qrState by remember { mutableStateOf<KioskQrState>(KioskQrState.Creating) }

    LaunchedEffect(retryCount) {
        qrState = KioskQrState.Creating
        try {
            // The reference code is built from the current time in milliseconds, so each retry
            // sends a different one. If this call throws, polling is skipped and control lands in
            // the outer catch.
            val payment = HitPayService.createPayment(
                apiKey        = apiKey,
                amount        = total,
                referenceCode = "KIOSK-${System.currentTimeMillis()}",
                sandbox       = sandbox,
            )
            qrState = KioskQrState.Active(payment.id, payment.qrCode)

            // Poll for completion every 3 seconds, up to 5 minutes
            var attempts = 0
            // 100 attempts with a 3 000 ms delay each gives the five-minute cap, 100 × 3 s = 300
            // s. The delay comes first, so the first status check happens 3 seconds after the QR
            // appears.
            while (attempts < 100) {
                delay(3_000)
                // A failed status call is counted as pending, so a network error costs one attempt
                // instead of ending the flow.
                val status = try {
                    HitPayService.getStatus(apiKey, payment.id, sandbox)
                } catch (e: Exception) {
                    "pending"
                }
                // Any status other than the three named here, such as pending, falls through and
                // the loop continues. On completed, qrState stays Active, so the QR remains on
                // screen; moving on is left to the onPaymentConfirmed callback.
                when (status) {
                    "completed" -> { onPaymentConfirmed(payment.id); return@LaunchedEffect }
                    "expired", "failed" -> {
                        // The raw status word goes into the message, for example "Payment expired.
                        // Please try again."
                        qrState = KioskQrState.Failed("Payment $status. Please try again.")
                        return@LaunchedEffect
                    }
                }
                attempts++
            }
            // Reached only after all 100 attempts finish without a completed, expired or failed
            // status.
            qrState = KioskQrState.Failed("Payment timed out. Please try again.")
        } catch (e: Exception) {
            // Catches errors from createPayment and anything else thrown in the block; a null
            // message falls back to the fixed text.
            qrState = KioskQrState.Failed(e.message ?: "Connection error")
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        KioskTopBar("DuitNow QR Payment", onBack)
        // This weighted spacer and the one above Cancel split the free height equally, which
        // centres the state panel vertically.
        Spacer(Modifier.weight(1f))

        when (val s = qrState) {
            is KioskQrState.Creating -> {
                CircularProgressIndicator(modifier = Modifier.size(48.dp))
                Spacer(Modifier.height(20.dp))
                Text(
                    "Creating QR code…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            is KioskQrState.Active -> {
                // Amount badge
                Text(
                    "RM ${"%.2f".format(total)}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.displaySmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                Spacer(Modifier.height(24.dp))

                // QR code
                val qrBitmap by produceState<Bitmap?>(null, s.qrCode) {
                    // The value starts as null and is filled once the bitmap is built on
                    // Dispatchers.Default, which keeps the encoding off the main thread. Keying on
                    // s.qrCode means it is rebuilt only when a new payment brings a new QR string.
                    value = withContext(Dispatchers.Default) {
                        HitPayService.generateQrBitmap(s.qrCode, 700)
                    }
                }
                // Receives null until the bitmap above is ready.
                DuitNowQrCard(qrBitmap, qrSize = 260.dp)

                Spacer(Modifier.height(24.dp))
                Text(
                    "Open your banking app and scan the QR code above",
                    modifier = Modifier.padding(horizontal = 40.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(20.dp))

                // Waiting indicator
                Surface(
                    shape = RoundedCornerShape(KioskTokens.Radius),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            "Waiting for payment…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }

            is KioskQrState.Failed -> {
                Icon(
                    Icons.Default.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    s.message,
                    modifier = Modifier.padding(horizontal = 40.dp),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(24.dp))
                // Incrementing retryCount is the only way out of Failed here; it reruns the
                // effect, which first resets the screen to Creating.
                Button(
                    onClick   = { retryCount++ },
                    colors    = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary),
                ) { Text("Retry") }
            }
        }

        Spacer(Modifier.weight(1f))

        // Cancel
        TextButton(onClick = onBack, modifier = Modifier.padding(bottom = 20.dp)) {
            // Cancel is shown in every state and only calls onBack; the polling effect stops only
            // if that removes this screen from composition.
            Text("← Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
