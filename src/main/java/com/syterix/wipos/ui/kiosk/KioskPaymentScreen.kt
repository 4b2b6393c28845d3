package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.theme.KioskTokens

/** The shopper picks how to pay: DuitNow QR and/or cash at the counter, as the settings allow. */
@Composable
fun KioskPaymentScreen(
    total: Double,
    qrEnabled: Boolean,
    cashEnabled: Boolean,
    onPayQr: () -> Unit,
    onPayCash: () -> Unit,
    onBack: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        KioskTopBar("How would you like to pay?", onBack)
        Spacer(Modifier.weight(1f))
        Text("Total", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
        Text("RM %.2f".format(total), color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(40.dp))
        Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            if (qrEnabled) {
                Button(onClick = onPayQr, modifier = Modifier.fillMaxWidth().height(72.dp), shape = RoundedCornerShape(KioskTokens.Radius)) {
                    Icon(Icons.Default.QrCode2, null); Spacer(Modifier.padding(6.dp))
                    Text("Pay by DuitNow QR", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
            if (cashEnabled) {
                OutlinedButton(onClick = onPayCash, modifier = Modifier.fillMaxWidth().height(72.dp), shape = RoundedCornerShape(KioskTokens.Radius)) {
                    Icon(Icons.Default.Payments, null); Spacer(Modifier.padding(6.dp))
                    Text("Pay with Cash", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
            if (!qrEnabled && !cashEnabled) {
                Text("No payment method is available. Please ask the staff.", color = MaterialTheme.colorScheme.error)
            }
        }
        Spacer(Modifier.weight(1f))
    }
}
