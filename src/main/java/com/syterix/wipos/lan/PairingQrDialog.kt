/*
 * Builds the pairing dialog. Once the hub reports a positive port and the device has a WiFi IPv4
 * address, it encodes the business id, main device id, address, port and a newly issued token into
 * a QR bitmap. Because refreshTick is one of the effect's keys, incrementing it cancels and
 * restarts the effect, which mints the next token. Until a code exists, the dialog shows a WiFi
 * notice or a waiting message.
 */
package com.syterix.wipos.lan

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Shows a scannable pairing QR for this Main Device. */
@Composable
fun PairingQrDialog(
    businessId: String,
    mainDeviceId: String,
    onDismiss: () -> Unit,
) {
    val hub by HubService.state.collectAsState()
    // Read once for the dialog's lifetime, so a WiFi change while it is open is not picked up.
    val ip = remember { LanUtils.wifiIpv4() }
    var qr by remember { mutableStateOf<ImageBitmap?>(null) }
    var refreshTick by remember { mutableIntStateOf(0) }

    // Mint a fresh token and QR, then refresh it every 35 seconds.
    LaunchedEffect(hub.port, ip, refreshTick) {
        val port = hub.port
        // A port of 0 or below counts as the hub not yet listening.
        if (port > 0 && ip != null) {
            val token = PairingTokens.issue()
            qr = LanUtils.qrBitmap(
                LanUtils.buildPairingPayload(businessId, mainDeviceId, ip, port, token)
            ).asImageBitmap()
            delay(35_000L)
            // If the port or address changes during the delay, the effect restarts at once and
            // this increment never runs.
            refreshTick++
        } else {
            // Clearing the bitmap keeps an old code, carrying an old address or port, from staying
            // on screen.
            qr = null
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Pair a new terminal") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                when {
                    ip == null -> Text(
                        "This device isn't on WiFi. Connect it to the store's WiFi network, then try again.",
                        textAlign = TextAlign.Center,
                    )
                    // Also covers the gap between the port becoming positive and the first bitmap
                    // being assigned.
                    hub.port <= 0 || qr == null -> Text("Starting hub…")
                    else -> {
                        // This branch runs only when qr is non-null, but a delegated var cannot be
                        // smart-cast, hence the assertion.
                        Image(qr!!, contentDescription = "Pairing QR code", modifier = Modifier.size(240.dp))
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "On the new terminal, go to Settings → Terminals → \"Connect to a Main Device\" and scan this code.",
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "$ip:${hub.port}  ·  code refreshes automatically",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        },
    )
}
