/*
 * Shows a full-screen confirmation after a kiosk payment and returns on its own after a delay. A
 * check icon pops in with a spring animation, and the screen shows an optional order number, the
 * receipt number, the total and the payment method. A bar fills over returnDelaySecs seconds. The
 * animation and the countdown run as two independent coroutines, started when the screen enters
 * composition. When the countdown ends it calls onDone, which is the only way this screen leaves
 * without outside action.
 */
package com.syterix.wipos.ui.kiosk

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.theme.statusGood
import kotlinx.coroutines.delay

@Composable
fun KioskSuccessScreen(
    invoiceNumber: String,
    total: Double,
    paymentMethod: String,
    returnDelaySecs: Int = 5,
    orderNo: String? = null,   // order number shown to customer
    onDone: () -> Unit,
) {
    // Starts at 0 so the icon stays invisible until the spring runs. Reading iconScale.value below
    // recomposes the icon on each animation frame.
    val iconScale = remember { Animatable(0f) }
    // Fraction of the countdown elapsed, from 0 to 1. Only the countdown effect writes it.
    var progress by remember { mutableFloatStateOf(0f) }

    // Pop-in animation on mount
    LaunchedEffect(Unit) {
        // A damping ratio below 1 lets the scale overshoot past 1 before it settles, which gives
        // the pop.
        iconScale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 300f))
    }

    // Countdown progress bar → auto-return via onDone
    LaunchedEffect(Unit) {
        // Keyed on Unit, the countdown starts once each time the screen enters composition and
        // does not restart if returnDelaySecs changes. With the default of 5 this gives 100 steps,
        // setting progress to 0.01, 0.02 … 1.0. A zero or negative delay gives no steps, so onDone
        // fires at once and the division never runs.
        val steps = returnDelaySecs * 20 // 50ms steps
        repeat(steps) {
            // delay waits at least 50 ms, so the whole countdown takes at least returnDelaySecs
            // seconds.
            delay(50)
            progress = (it + 1).toFloat() / steps
        }
        // If the screen leaves composition first, the coroutine is cancelled and onDone is never
        // called.
        onDone()
    }

    Column(
        modifier            = Modifier.fillMaxSize().background(statusGood.copy(alpha = 0.08f)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Animated success icon
            Icon(
                imageVector        = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier           = Modifier.size(120.dp).scale(iconScale.value),
                tint               = statusGood,
            )

            Text(
                "Payment Successful!",
                style      = MaterialTheme.typography.headlineMedium,
                color      = statusGood,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                "Thank you for your purchase",
                style     = MaterialTheme.typography.bodyLarge,
                color     = statusGood.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(8.dp))

            // Order number card
            if (!orderNo.isNullOrBlank()) {
                // isNullOrBlank lets orderNo be used as a non-null String inside this block. A
                // null, empty or whitespace-only value hides both the card and its trailing
                // spacer.
                Column(
                    modifier = Modifier
                        .background(Color.White, RoundedCornerShape(20.dp))
                        .padding(horizontal = 56.dp, vertical = 28.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        "Your order number",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        orderNo,
                        style      = MaterialTheme.typography.displayLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color      = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        "Listen for it — we'll call it out when it's ready",
                        style     = MaterialTheme.typography.bodyMedium,
                        color     = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }

            // Receipt info card
            Column(
                modifier = Modifier
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(horizontal = 40.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Receipt #$invoiceNumber", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Shows two decimals using the device's default locale, so 12.5 appears as RM
                // 12.50.
                Text("RM ${"%.2f".format(total)}", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.ExtraBold)
                Text("Paid via $paymentMethod", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            Spacer(Modifier.height(16.dp))
            // The seconds figure is fixed text and does not count down; only the bar below shows
            // time passing.
            Text("Returning in ${returnDelaySecs}s…", style = MaterialTheme.typography.bodyMedium, color = statusGood.copy(alpha = 0.6f))

            // The lambda form lets the bar read progress itself, so each 50 ms update redraws the
            // bar.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.padding(horizontal = 60.dp),
                color    = statusGood,
                trackColor = statusGood.copy(alpha = 0.2f),
            )
        }
    }
}
