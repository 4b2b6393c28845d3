/*
 * Runs a self-checkout kiosk as a single composable that reads the view model's uiState, products
 * and categories flows and switches on uiState.screen to draw one sub-screen at a time. The view
 * model holds the cart, the totals, the current screen and the idle timer. This composable holds
 * only two remembered dialog flags, one for the exit PIN and one for checkout confirmation. The
 * usual path is Attract, then Products or Cart in scan or shopping layout, then the checkout
 * confirmation, then Payment, QrPay or CashPay, then Success. Nearly every user action first
 * resets the idle timer with settings.kioskIdleTimeoutSecs and then calls the view model. A
 * countdown overlay is drawn over the active screen while the view model raises the idle warning.
 */
package com.syterix.wipos.ui.kiosk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.ui.theme.statusWarning
import com.syterix.wipos.viewmodel.KioskScreen
import com.syterix.wipos.viewmodel.KioskViewModel

/**
 * Top-level kiosk composable. Collects the UI state from KioskViewModel
 * and routes to the matching sub-screen.
 *
 * Also owns:
 *  - Back-button handling
 *  - PIN exit dialog shown from Attract when the kiosk lock is active
 *
 * [onExit] — called after the admin enters the correct exit PIN, or on Back
 *            or the staff corner of Attract when the lock is not active.
 * [onLockTask] — invoked once when the kiosk is first shown, if the lock is active.
 * [onUnlockTask] — invoked after the PIN is accepted, before [onExit].
 * [onCheckoutSuccess] — receives each pending receipt for printing; the
 *                      pending print is consumed afterwards.
 */
@Composable
fun KioskRootScreen(
    viewModel: KioskViewModel,
    settings: AppSettings,
    hitPayConfig: HitPayService.Config?,
    onExit: () -> Unit,
    onLockTask: () -> Unit = {},
    onUnlockTask: () -> Unit = {},
    onCheckoutSuccess: (ReceiptSnapshot) -> Unit = {},
) {
    // Each flow emission triggers a recomposition. Products and categories are read only by the
    // shopping layout.
    val uiState  by viewModel.uiState.collectAsState()
    val products by viewModel.products.collectAsState()
    val categories by viewModel.categories.collectAsState()

    // Hand the pending receipt to the caller for printing
    LaunchedEffect(uiState.pendingPrintReceipt) {
        // The effect restarts whenever the receipt reference changes, and a null receipt means
        // there is nothing to print. The caller gets the receipt before the view model is told to
        // consume it. If consuming sets the key back to null, the restarted effect simply returns
        // here.
        val receipt = uiState.pendingPrintReceipt ?: return@LaunchedEffect
        onCheckoutSuccess(receipt)
        viewModel.consumePendingPrint()
    }

    // Both conditions are required. With the setting on but an empty passcode, lockEnabled is
    // false, so Back and the staff corner exit directly and the PIN dialog is never opened.
    val lockEnabled  = settings.kioskLockEnabled && settings.adminPasscode.isNotEmpty()

    // These flags are held in remember, so they survive recomposition and start as false again
    // whenever this composable re-enters composition.
    var showExitPin         by remember { mutableStateOf(false) }
    var showCheckoutConfirm by remember { mutableStateOf(false) }

    // Request lock task once when the kiosk is shown (if enabled)
    LaunchedEffect(Unit) {
        // Because the key is Unit, lockEnabled is read only at first composition. Turning the lock
        // on while the kiosk is showing does not call onLockTask until the kiosk is composed
        // again.
        if (lockEnabled) onLockTask()
    }

    // Keep VM tax percent in sync with settings (e.g. after admin changes it)
    LaunchedEffect(settings.taxPercent) { viewModel.setTaxPercent(settings.taxPercent) }

    // Use the kiosk name as the cashier name
    LaunchedEffect(settings.kioskName) { viewModel.setCashierName(settings.kioskName) }

    // Idle timeout — driven by screen transitions and user touch interactions
    LaunchedEffect(uiState.screen) {
        // The timer is stopped on Attract and Success, since Success returns on its own after a
        // fixed delay. Every other screen restarts the timer on entry. The timeout value is read
        // at the moment of the transition, so a changed kioskIdleTimeoutSecs applies at the next
        // reset.
        when (uiState.screen) {
            KioskScreen.Attract, KioskScreen.Success -> viewModel.cancelIdleTimer()
            else -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
        }
    }

    // Ensure the kiosk always starts at Attract with a clean cart.
    // Runs once when this composable enters composition (i.e. when the kiosk first opens).
    LaunchedEffect(Unit) {
        // This resets whatever screen the view model was left on. If that screen was not Attract,
        // navigating changes the key of the screen effect above, which then cancels the timer
        // again for Attract.
        viewModel.cancelIdleTimer()
        viewModel.clearCart()
        viewModel.navigateTo(KioskScreen.Attract)
    }

    // ── Exit PIN dialog ───────────────────────────────────────────────────────
    if (showExitPin) {
        // On a correct PIN, the cart is cleared and the timer cancelled before unlock and exit, so
        // the next kiosk session opens empty. Dismissing only hides the dialog and leaves the
        // kiosk on Attract.
        KioskExitPinDialog(
            expectedPin = settings.adminPasscode,
            onSuccess   = {
                showExitPin = false
                viewModel.clearCart()
                viewModel.cancelIdleTimer()
                onUnlockTask()
                onExit()
            },
            onDismiss   = { showExitPin = false },
        )
    }

    // ── Checkout confirmation dialog ──────────────────────────────────────────
    if (showCheckoutConfirm) {
        // The dialog shows the totals exactly as the view model computed them. On confirm, QrPay
        // is skipped straight to only when QR is on, a HitPay config exists and cash is off. For
        // example, with QR on, a config present and cash on, the customer goes to Payment to
        // choose. With QR and cash both off, Payment receives both flags as false.
        KioskCheckoutConfirmDialog(
            cartItems  = uiState.cartItems,
            subtotal   = uiState.subtotal,
            taxPercent = uiState.taxPercent,
            taxAmount  = uiState.taxAmount,
            total      = uiState.total,
            onConfirm  = {
                showCheckoutConfirm = false
                viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                val nextScreen = if (settings.kioskQrEnabled && hitPayConfig != null && !settings.kioskCashEnabled)
                    KioskScreen.QrPay else KioskScreen.Payment
                viewModel.navigateTo(nextScreen)
            },
            onDismiss  = {
                showCheckoutConfirm = false
                viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
            },
        )
    }

    // Back navigation handling
    BackHandler {
        // Branches are checked from top to bottom, so an open checkout dialog is closed first on
        // any screen. The payment screens fall back to Products and keep the cart. This includes
        // QrPay, whose own back action goes to Payment instead. Products, Cart and Success clear
        // the cart and return to Attract.
        when {
            showCheckoutConfirm   -> { showCheckoutConfirm = false; viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs) }
            uiState.screen == KioskScreen.Attract -> {
                if (lockEnabled) showExitPin = true else onExit()
            }
            uiState.screen == KioskScreen.Payment ||
            uiState.screen == KioskScreen.QrPay   ||
            uiState.screen == KioskScreen.CashPay  -> {
                viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                viewModel.navigateTo(KioskScreen.Products)
            }
            else -> { viewModel.clearCart(); viewModel.navigateTo(KioskScreen.Attract) }
        }
    }

    // The overlay is the last child of this Box, so it is drawn above whichever screen is active.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (uiState.screen) {

            // onStart resets the timer before startSession, so the session begins with a full
            // timeout.
            KioskScreen.Attract -> {
                // The staff corner asks for the exit PIN under the lock; without it, it leaves at once.
                AttractScreen(
                    businessName  = settings.storeName,
                    onStart       = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.startSession()
                    },
                    onStaffAction = if (lockEnabled) ({ showExitPin = true }) else ({ viewModel.cancelIdleTimer(); onExit() }),
                )
            }

            KioskScreen.Products, KioskScreen.Cart -> {
                // The mode must equal the exact string "SCAN". Any other value, including a
                // different case, selects the shopping layout. Products and Cart both render the
                // same layout. The scan layout gets no product list, and its feedback message is
                // cleared through clearScanFeedback once it has been shown.
                if (settings.kioskMode == "SCAN") {
                    KioskScanScreen(
                        cartItems         = uiState.cartItems,
                        subtotal          = uiState.subtotal,
                        taxPercent        = uiState.taxPercent,
                        taxAmount         = uiState.taxAmount,
                        total             = uiState.total,
                        cartCount         = uiState.cartItemCount,
                        scanFeedback      = uiState.scanFeedback,
                        onScanFeedbackShown = { viewModel.clearScanFeedback() },
                        onIncrement       = { lid -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.incrementQty(lid) },
                        onDecrement       = { lid -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.decrementQty(lid) },
                        onRemoveItem      = { lid -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.removeFromCart(lid) },
                        onClearCart       = { viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.clearCart() },
                        onCheckout        = {
                            viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                            showCheckoutConfirm = true
                        },
                        onStartOver       = { viewModel.clearCart(); viewModel.navigateTo(KioskScreen.Attract) },
                    )
                } else {
                    // The two values from onAddProduct are passed to addToCart unchanged.
                    // onStartOver does not reset the timer, because arriving on Attract cancels it
                    // through the screen effect.
                    KioskShoppingScreen(
                        products        = products,
                        categories      = categories,
                        cartItems       = uiState.cartItems,
                        subtotal        = uiState.subtotal,
                        taxPercent      = uiState.taxPercent,
                        taxAmount       = uiState.taxAmount,
                        total           = uiState.total,
                        cartCount       = uiState.cartItemCount,
                        onAddProduct    = { p, v ->
                            viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                            viewModel.addToCart(p, v)
                        },
                        onIncrement     = { id -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.incrementQty(id) },
                        onDecrement     = { id -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.decrementQty(id) },
                        onRemoveItem    = { id -> viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.removeFromCart(id) },
                        onClearCart     = { viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs); viewModel.clearCart() },
                        onCheckout      = {
                            viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                            showCheckoutConfirm = true
                        },
                        onStartOver     = { viewModel.clearCart(); viewModel.navigateTo(KioskScreen.Attract) },
                    )
                }
            }

            // qrEnabled uses the same condition as the confirmation dialog, so the QR option needs
            // both the setting and a HitPay config.
            KioskScreen.Payment -> {
                KioskPaymentScreen(
                    total      = uiState.total,
                    qrEnabled  = settings.kioskQrEnabled  && hitPayConfig != null,
                    cashEnabled = settings.kioskCashEnabled,
                    onPayQr    = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.navigateTo(KioskScreen.QrPay)
                    },
                    onPayCash  = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.navigateTo(KioskScreen.CashPay)
                    },
                    onBack     = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.navigateTo(KioskScreen.Products)
                    },
                )
            }

            // The fallbacks, an empty key and sandbox false, apply only if hitPayConfig is null
            // while this screen is shown. Checkout records "QR" together with the payment id
            // reported by the screen.
            KioskScreen.QrPay -> {
                KioskQrScreen(
                    total        = uiState.total,
                    apiKey       = hitPayConfig?.apiKey ?: "",
                    sandbox      = hitPayConfig?.sandbox ?: false,
                    onPaymentConfirmed = { paymentId -> viewModel.checkout("QR", paymentId) },
                    onBack       = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.navigateTo(KioskScreen.Payment)
                    },
                )
            }

            // isLoading is passed through so the cash screen can show that a checkout is in
            // progress. Cash checkout sends no payment id.
            KioskScreen.CashPay -> {
                KioskCashScreen(
                    total     = uiState.total,
                    isLoading = uiState.isLoading,
                    onConfirm = { viewModel.checkout("CASH") },
                    onBack    = {
                        viewModel.resetIdleTimer(settings.kioskIdleTimeoutSecs)
                        viewModel.navigateTo(KioskScreen.Payment)
                    },
                )
            }

            // The amount and method come from lastReceiptSnapshot rather than uiState.total,
            // falling back to 0.0 and an empty string when there is no snapshot. The 5-second
            // return delay is fixed and does not depend on kioskIdleTimeoutSecs.
            KioskScreen.Success -> {
                KioskSuccessScreen(
                    invoiceNumber   = uiState.lastInvoiceNumber,
                    total           = uiState.lastReceiptSnapshot?.total ?: 0.0,
                    paymentMethod   = uiState.lastReceiptSnapshot?.paymentMethod ?: "",
                    returnDelaySecs = 5,
                    orderNo         = uiState.lastOdsOrderNo,
                    onDone          = { viewModel.navigateTo(KioskScreen.Attract) },
                )
            }

            else -> {}
        }

        // ── Idle-warning overlay (rendered on top of the active screen) ───────
        if (uiState.showIdleWarning) {
            // The button only calls dismissIdleWarning. Clearing the cart at timeout is left to
            // the view model.
            IdleWarningOverlay(onStillHere = { viewModel.dismissIdleWarning() })
        }
    }
}

/**
 * Shows a dimmed full-screen card with a countdown from 30 to 0, ticking once per second. The
 * countdown is only displayed: reaching 0 calls nothing, and the only callback is onStillHere from
 * the button.
 */
@Composable
private fun IdleWarningOverlay(onStillHere: () -> Unit) {
    // The count starts again at 30 each time the overlay enters composition, for example each time
    // showIdleWarning turns false and then true.
    var secondsLeft by remember { mutableIntStateOf(30) }

    // Countdown ticker
    LaunchedEffect(Unit) {
        // The loop is cancelled when the overlay leaves composition, so no tick runs after
        // dismissal. After 30 ticks, about 30 seconds, the display shows 0s and the loop ends.
        while (secondsLeft > 0) {
            kotlinx.coroutines.delay(1_000L)
            secondsLeft--
        }
    }

    // A 75% black scrim fills the whole root Box and dims the screen underneath.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f)),
        contentAlignment = Alignment.Center,
    ) {
        // The maximum width is applied before the padding, so the 32dp margin is taken from inside
        // the 420dp limit.
        Card(
            shape     = RoundedCornerShape(24.dp),
            colors    = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp),
            modifier  = Modifier.widthIn(max = 420.dp).padding(32.dp),
        ) {
            Column(
                modifier            = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .background(statusWarning.copy(alpha = 0.15f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.AccessTime, null,
                        modifier = Modifier.size(44.dp),
                        tint     = statusWarning,
                    )
                }
                Text("Still There?",
                    style      = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold)
                Text(
                    "Your cart will be cleared in",
                    style     = MaterialTheme.typography.bodyMedium,
                    color     = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                // Reading secondsLeft here makes each tick recompose this Text.
                Text(
                    "${secondsLeft}s",
                    fontSize   = 52.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color      = statusWarning,
                )
                Spacer(Modifier.height(4.dp))
                // The button fills the card width at a height of 56dp.
                Button(
                    onClick  = onStillHere,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape    = RoundedCornerShape(14.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = statusWarning),
                ) {
                    Text("I'm Still Here!", fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
