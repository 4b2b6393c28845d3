package com.syterix.wipos.ui.kiosk

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.CartItem
import kotlinx.coroutines.delay

/**
 * Scan-to-cart: the shopper scans items at the kiosk's scanner (the activity hands each scanned
 * code to the view model) and sees the cart grow; the result of the last scan shows for a moment.
 */
@Composable
fun KioskScanScreen(
    cartItems: List<CartItem>,
    subtotal: Double,
    taxPercent: Double,
    taxAmount: Double,
    total: Double,
    cartCount: Int,
    scanFeedback: String?,
    onScanFeedbackShown: () -> Unit,
    onIncrement: (String) -> Unit,
    onDecrement: (String) -> Unit,
    onRemoveItem: (String) -> Unit,
    onClearCart: () -> Unit,
    onCheckout: () -> Unit,
    onStartOver: () -> Unit,
) {
    LaunchedEffect(scanFeedback) {
        if (scanFeedback != null) {
            delay(2_500)
            onScanFeedbackShown()
        }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.QrCodeScanner, null, Modifier.size(36.dp))
            Text("Scan your items", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 12.dp).weight(1f))
            TextButton(onClick = onStartOver) { Text("Start over") }
        }
        if (scanFeedback != null) {
            Surface(
                color = MaterialTheme.colorScheme.secondaryContainer, shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            ) { Text(scanFeedback, Modifier.padding(12.dp), fontWeight = FontWeight.SemiBold) }
        }
        KioskCartPanel(
            cartItems, subtotal, taxPercent, taxAmount, total, cartCount, "Scan a barcode to add an item",
            onIncrement, onDecrement, onRemoveItem, onClearCart, onCheckout, Modifier.weight(1f),
        )
    }
}
