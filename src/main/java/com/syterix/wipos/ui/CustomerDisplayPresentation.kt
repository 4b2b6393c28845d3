/*
 * Shows the cart, an idle photo slideshow and payment screens on a secondary display with Jetpack
 * Compose. CustomerDisplayPresentation attaches a ComposeView to a Presentation window that hosts
 * CustomerDisplayScreen. That screen collects the four CustomerDisplayBridge flows and redraws
 * whenever any of them changes. It stacks a main column (header, cart list or idle area, footers)
 * under up to three full-screen overlays, and every size is multiplied by one scale factor taken
 * from the available space. Cart items pass through collapsePackagesForDisplay before rendering,
 * and QR images are built off the main thread through buildQrBitmap inside produceState.
 */
package com.syterix.wipos.ui

import android.app.Presentation
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Display
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import coil.compose.AsyncImage
import com.syterix.wipos.R
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.CartItem
import com.syterix.wipos.ui.theme.onSurfaceLight
import com.syterix.wipos.ui.theme.onSurfaceVarLight
import com.syterix.wipos.ui.theme.outlineVarLight
import com.syterix.wipos.ui.theme.statusGood
import com.syterix.wipos.ui.theme.surfaceLight
import com.syterix.wipos.ui.theme.surfaceVariantLight
import com.syterix.wipos.util.CustomerDisplayPhotoHelper
import java.io.File
import kotlin.ranges.coerceIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Compose-based customer-display Presentation.
 */
class CustomerDisplayPresentation(
    private val activity: ComponentActivity,
    display: Display,
) : Presentation(activity, display) {

    /**
     * A Presentation is a Dialog with its own window, so Compose cannot find lifecycle,
     * ViewModel-store or saved-state owners through the view tree on its own. Borrowing the
     * activity's owners before setContentView lets the ComposeView attach, and ties the
     * composition's lifecycle to the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wire ViewTreeOwners on the decorView.
        window?.decorView?.let { decor ->
            decor.setViewTreeLifecycleOwner(activity)
            decor.setViewTreeViewModelStoreOwner(activity)
            decor.setViewTreeSavedStateRegistryOwner(activity)
        }
        // context here is the Presentation's, which carries the secondary display's metrics, so dp
        // and sp resolve against that screen rather than the operator's.
        val composeView = ComposeView(context).apply {
            // The composition is disposed when the presentation's window detaches, which also
            // cancels the LaunchedEffect and produceState coroutines in the screen.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
            // No MaterialTheme wraps the content, so the MaterialTheme.colorScheme reads in the
            // overlays get Compose's default colour scheme.
            setContent { CustomerDisplayScreen() }
        }
        setContentView(composeView)
    }
}

/**
 * Fixed colours from the light palette, some with reduced alpha, so the customer screen does not
 * change with the theme used elsewhere in the app.
 */
private val BgColor      = surfaceLight
private val SurfaceColor = surfaceVariantLight
private val TotalColor   = onSurfaceLight
private val BrandColor   = onSurfaceVarLight.copy(alpha = .75f)
private val TextPrimary  = onSurfaceLight.copy(alpha = .85f)
private val TextSecondary = onSurfaceVarLight.copy(alpha = .75f)
private val HeaderColor  = onSurfaceVarLight
private val AmountColor  = onSurfaceLight
private val DividerColor = outlineVarLight
private val DiscountColor = onSurfaceLight.copy(alpha = .90f)

// ── Root composable ────────────────────────────────────────────────────────────

private val ReferenceWidth  = 1280.dp
/**
 * Every dp and sp size in the screen is written for a 1280 × 800 dp area and multiplied by the
 * scale computed from these two values.
 */
private val ReferenceHeight = 800.dp
/**
 * Bounds for the scale: below 0.55 or above 1.60 the layout stops following the display size.
 */
private const val MinScale  = 0.55f
private const val MaxScale  = 1.60f

/**
 * Children of BoxWithConstraints are painted in declaration order. The QR, success and receipt
 * overlays are declared after the main column, so they cover it, and the success overlay also
 * covers the QR overlay.
 */
@Composable
fun CustomerDisplayScreen() {
    val context    = LocalContext.current
    val snap       by CustomerDisplayBridge.state.collectAsState()
    val success    by CustomerDisplayBridge.successState.collectAsState()
    val qr         by CustomerDisplayBridge.qrState.collectAsState()
    val receipt    by CustomerDisplayBridge.receiptState.collectAsState()

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Measure-based scale: shorter dimension relative to reference drives proportional sizing
        val scale = remember(maxWidth, maxHeight) {
            // Dp divided by Dp gives a plain Float, and the smaller ratio wins so the layout fits
            // both ways. For example, a 1920 × 1080 dp area gives sw 1.5 and sh 1.35, so the scale
            // is 1.35. A 640 × 400 dp area gives 0.5 for both, which the clamp lifts to 0.55. The
            // value is recomputed only when maxWidth or maxHeight change.
            val sw = maxWidth  / ReferenceWidth
            val sh = maxHeight / ReferenceHeight
            val s  = minOf(sw, sh)
            s.coerceIn(MinScale, MaxScale)
        }

    // ── Main layout: header → column headers → scrollable list → footer ──────
    Column(
        modifier = Modifier.fillMaxSize().background(BgColor)
    ) {

        // ── Top header ────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(BgColor)
                .padding(horizontal = 40.dp * scale, vertical = 20.dp * scale),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.wipos_logo),
                contentDescription = "WiPOS",
                modifier = Modifier.size(52.dp * scale)
            )
            Spacer(Modifier.width(16.dp * scale))
            Text(
                text = "WiPOS  |  Retail Management",
                color = BrandColor,
                fontSize = 26.sp * scale
            )
            Spacer(Modifier.weight(1f))
            // Shows snap.total as sent, even with an empty cart, so after clear() it reads RM
            // 0.00.
            Text(
                text = "TOTAL: RM ${"%.2f".format(snap.total)}",
                color = TotalColor,
                fontSize = 48.sp * scale,
                fontWeight = FontWeight.Bold
            )
        }

        HorizontalDivider(color = DividerColor)

        // ── Empty state ────────────────────────────────────────────────────
        if (snap.items.isEmpty()) {
            // This state lives inside the empty branch. It is discarded whenever items appear and
            // recreated, as false with index 0, each time the cart empties again.
            var showSlideshow by remember { mutableStateOf(false) }

            // Keyed on Unit, so the idle timer starts once per entry into the empty state; a later
            // change to idleTimeoutSecs while idle does not restart it.
            LaunchedEffect(Unit) { toggleSlideshow(snap) { showSlideshow = it } }

            // Photos are listed once per entry into the empty state, so files added while idle
            // appear only after the cart has held items again.
            val photos = remember { CustomerDisplayPhotoHelper.listPhotos(context) }
            var photoIndex by remember { mutableStateOf(0) }

            // Restarts when showSlideshow flips. photoIndex is passed by value, so the loop
            // continues from the index current at the restart.
            LaunchedEffect(showSlideshow, photos) { runPhotoSlideshow(photos, showSlideshow, photoIndex) { photoIndex = it } }

            // The black background fills the bars that ContentScale.Fit leaves around photos whose
            // shape differs from the screen's.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(if (showSlideshow && photos.isNotEmpty()) Color.Black else SurfaceColor),
                contentAlignment = Alignment.Center
            ) {
                // With no photos the idle message stays up even after the timeout has passed.
                if (showSlideshow && photos.isNotEmpty()) {
                    AsyncImage(
                        model = photos[photoIndex.coerceIn(0, photos.lastIndex)],
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Text(
                        text = snap.idleMessage,
                        color = TextSecondary,
                        fontSize = 56.sp * scale,
                        fontWeight = FontWeight.Light
                    )
                }
            }
        } else {

            // ── Column headers ────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SurfaceColor)
                    .padding(start = 40.dp * scale, end = 40.dp * scale, top = 12.dp * scale, bottom = 8.dp * scale),
                verticalAlignment = Alignment.Top
            ) {
                // The fixed widths here (320, 300 and 180 dp, scaled) and the Discount header's 32
                // dp start padding match those in CartLineRow. Change them together or the headers
                // drift off their columns.
                Text("Item",
                    modifier = Modifier.weight(1f).padding(end = 32.dp * scale),
                    color = HeaderColor, fontSize = 22.sp * scale, fontWeight = FontWeight.SemiBold)
                // Center headers above their associated columns
                Text("Discount",
                    modifier = Modifier.padding(start = 32.dp * scale).width(320.dp * scale),
                    color = HeaderColor, fontSize = 22.sp * scale, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center)
                Text("Qty × Price",
                    modifier = Modifier.width(300.dp * scale),
                    color = HeaderColor, fontSize = 22.sp * scale, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center)
                Text("Amount",
                    modifier = Modifier.width(180.dp * scale),
                    color = HeaderColor, fontSize = 22.sp * scale, fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End)
            }
            HorizontalDivider(color = DividerColor)

            // ── Scrollable cart item list ─────────────────────────────────────
            val displayItems = remember(snap.items) {
                collapsePackagesForDisplay(snap.items)
            }
            // weight(1f) gives the list the space left between the header and the footers; rows
            // beyond that space scroll.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(SurfaceColor),
                contentPadding = PaddingValues(
                    horizontal = 40.dp * scale,
                    vertical   = 8.dp  * scale
                ),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                cartItemRows(displayItems, scale)
            }

            // ── Footer: Subtotal / Discount / Tax ────────────────────────────
            if (snap.discountAmount > 0 || snap.taxAmount > 0) {
                HorizontalDivider(color = DividerColor)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BgColor)
                        .padding(horizontal = 40.dp * scale, vertical = 16.dp * scale),
                    verticalArrangement = Arrangement.spacedBy(6.dp * scale)
                ) {
                    if (snap.discountAmount > 0) {
                        FooterRow("Subtotal", snap.subtotal, scale)
                        val pct = snap.discountPercent
                        // Whole percentages drop their decimals: 10.0 gives "10", while 12.5 gives
                        // "12.5".
                        val pctText = if (pct % 1.0 == 0.0) "${pct.toInt()}" else "%.1f".format(pct)
                        // Label cases: pct 10 with desc Member gives "Discount 10% (Member)". pct
                        // 0 with desc Promo gives "Discount (Promo)". pct 0 with a blank desc
                        // gives plain "Discount".
                        val discLabel = when {
                            pct > 0 -> if (snap.discountDesc.isNotBlank()) "Discount $pctText% (${snap.discountDesc})"
                                       else "Discount $pctText%"
                            snap.discountDesc.isNotBlank() -> "Discount (${snap.discountDesc})"
                            else -> "Discount"
                        }
                        // The amount is negated here, but FooterRow prints its absolute value. The
                        // row therefore shows RM 5.00 for a 5.00 discount, and only the colour
                        // marks it as a reduction.
                        FooterRow(discLabel, -snap.discountAmount, scale, isDiscount = true)
                    }
                    if (snap.taxAmount > 0) {
                        // toInt drops any fraction, so 8.0 prints as "Tax (8%)" and 6.5 as "Tax
                        // (6%)".
                        FooterRow("Tax (${snap.taxPercent.toInt()}%)", snap.taxAmount, scale)
                    }
                }
            }
        }

        // ── Footer: Company brand name (centered, shown when set) ─────────────
        if (snap.companyName.isNotBlank()) {
            HorizontalDivider(color = DividerColor)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BgColor)
                    .padding(vertical = 16.dp * scale),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text       = snap.companyName.uppercase(),
                    color      = Color.Black,
                    fontSize   = 26.sp * scale,
                    fontWeight = FontWeight.Bold,
                    textAlign  = TextAlign.Center
                )
            }
        }
    }

    // ── QR overlay — DuitNow QR (hidden when success overlay shows) ──
    if (qr.visible && !success.visible) {
        // produceState starts as null, so the spinner shows until the first bitmap arrives. Its
        // state is remembered without keys, so when qrContent changes the previous bitmap stays
        // until the new one replaces it.
        val qrBitmap by produceState<Bitmap?>(null, qr.qrContent) {
            value = buildQrBitmap(qr.qrContent)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White.copy(alpha = 0.97f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(32.dp * scale)
            ) {
                Image(
                    painter = painterResource(R.drawable.duitnow_logo),
                    contentDescription = "DuitNow",
                    modifier = Modifier.height(80.dp * scale)
                )
                val duitnowAccent = MaterialTheme.colorScheme.outline
                // The elvis branch runs only when qrBitmap is null, because let returns the Box's
                // Unit result, which is never null.
                qrBitmap?.let { bmp ->
                    Box(
                        modifier = Modifier
                            .border(10.dp * scale, duitnowAccent)
                            .padding(8.dp * scale),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "DuitNow QR",
                            modifier = Modifier.size(520.dp * scale)
                        )
                    }
                } ?: CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                Text(
                    text = "RM ${"%.2f".format(qr.amount)}",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 72.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Open banking app · Scan QR · Pay",
                    color = TextSecondary,
                    fontSize = 28.sp * scale
                )
            }
        }
    }

    // ── Success overlay ─────────────────────────────────────────────────────
    if (success.visible) {
        // Besides being drawn over the QR overlay, this overlay also hides the QR overlay outright
        // through the check on success.visible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White.copy(alpha = 0.96f)),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(56.dp * scale),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Left — success info
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(32.dp * scale)
                ) {
                    Box(
                        modifier = Modifier
                            .size(176.dp * scale)
                            .background(statusGood, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(104.dp * scale),
                            tint = Color.White
                        )
                    }
                    Text(
                        text = "Payment Successful!",
                        color = TextPrimary,
                        fontSize = 52.sp * scale,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "RM ${"%.2f".format(success.total)}",
                        color = statusGood,
                        fontSize = 84.sp * scale,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Thank you",
                        color = TextSecondary,
                        fontSize = 32.sp * scale
                    )
                }
                // Right — receipt QR (shown only when token is available)
                if (success.receiptToken.isNotBlank()) {
                    // The receipt token is appended as a query parameter to a fixed base string,
                    // with no escaping.
                    val receiptUrl = "https://receipt.shop.example/?token=${success.receiptToken}"
                    // Keyed on the full string, so a new token regenerates the QR while the old
                    // image stays until it is ready.
                    val receiptBitmap by produceState<Bitmap?>(null, receiptUrl) {
                        value = buildQrBitmap(receiptUrl)
                    }
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp * scale)
                    ) {
                        Text(
                            text = "Scan to get your e-receipt",
                            color = TextSecondary,
                            fontSize = 22.sp * scale,
                            textAlign = TextAlign.Center
                        )
                        // size comes after padding in the chain, so the QR itself is 260 dp with a
                        // 12 dp white margin around it, 284 dp overall at scale 1.
                        Box(
                            modifier = Modifier
                                .border(2.dp * scale, DividerColor)
                                .background(Color.White)
                                .padding(12.dp * scale)
                                .size(260.dp * scale),
                            contentAlignment = Alignment.Center
                        ) {
                            receiptBitmap?.let { bmp ->
                                Image(
                                    bitmap = bmp.asImageBitmap(),
                                    contentDescription = "Scan to get your e-receipt",
                                    modifier = Modifier.fillMaxSize()
                                )
                            } ?: CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }
    }

    // ── Receipt QR overlay (hidden while the success or QR overlay shows) ──
    if (receipt.visible && !success.visible && !qr.visible) {
        // Shown only while neither the success nor the payment QR overlay is up. A receipt set
        // earlier therefore waits behind them and appears once both are cleared.
        val receiptBitmap by produceState<Bitmap?>(null, receipt.receiptUrl) {
            value = buildQrBitmap(receipt.receiptUrl)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White.copy(alpha = 0.97f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(20.dp * scale)
            ) {
                Text(
                    text = "Scan to view your receipt",
                    color = TextPrimary,
                    fontSize = 40.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                receiptBitmap?.let { bmp ->
                    Box(
                        modifier = Modifier
                            .border(2.dp * scale, DividerColor)
                            .background(Color.White)
                            .padding(12.dp * scale),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Receipt QR code",
                            modifier = Modifier.size(440.dp * scale)
                        )
                    }
                } ?: CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                // The invoice number line is omitted when it is blank, leaving just the title and
                // the QR.
                if (receipt.invoiceNumber.isNotBlank()) {
                    Text(
                        text = receipt.invoiceNumber,
                        color = TextSecondary,
                        fontSize = 24.sp * scale
                    )
                }
            }
        }
    }
    } // BoxWithConstraints
}

// ── Helpers ───────────────────────────────────────────────────────────────────

@Composable
private fun FooterRow(
    label: String,
    amount: Double,
    scale: Float,
    isDiscount: Boolean = false
) {
    // Places the label on the left and the amount on the right. The amount is printed as its
    // absolute value with two decimals, so callers may pass a signed value and use isDiscount to
    // pick the discount colour.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = if (isDiscount) DiscountColor else TextSecondary,
            fontSize = 24.sp * scale
        )
        Text(
            text = "RM ${"%.2f".format(kotlin.math.abs(amount))}",
            color = if (isDiscount) DiscountColor else TextPrimary,
            fontSize = 24.sp * scale,
            fontWeight = FontWeight.Medium
        )
    }
}

// Whole quantities are shown without decimals, fractional ones with two.
private fun formatQty(qty: Double): String =
    if (qty % 1 == 0.0) qty.toInt().toString() else "%.2f".format(qty)

// Items sharing a package group collapse into one line at the position of the
// group's first item; the member items are listed as sub-lines.
private fun collapsePackagesForDisplay(items: List<CartItem>): List<DisplayCartLine> {
    // Holds the group ids already emitted. add returns false for a repeat, and mapNotNull then
    // drops that item.
    val seenGroups = mutableSetOf<String>()
    return items.mapNotNull { item ->
        val groupId = item.packageGroupId
        if (groupId != null) {
            if (!seenGroups.add(groupId)) {
                null
            } else {
                // Collects every member of the group from the whole list, not only neighbours.
                // Members scattered through the cart therefore still collapse into the line at the
                // first one's position.
                val group = items.filter { it.packageGroupId == groupId }
                val total = group.sumOf { it.lineTotal }
                // Uses the same argument order as the plain branch below. A package gets quantity
                // 1 and a price equal to the group total, so members with line totals 3.00 and
                // 4.50 read "1 pkg × RM 7.50". Its discount is the members' summed lineDiscount,
                // with no percent, description or charges. Each member becomes a component such as
                // "2 Coffee". A null packageLabel falls back to "Package".
                DisplayCartLine(
                    item.packageLabel ?: "Package",
                    "pkg",
                    1.0,
                    total,
                    total,
                    group.sumOf { it.lineDiscount },
                    0.0,
                    "",
                    0.0,
                    "",
                    group.map { "${formatQty(it.qty)} ${it.productName}" },
                )
            }
        } else {
            // Joins a variant with an em dash, as in "Shirt — Large"; a blank variant leaves the
            // product name alone.
            val name = if (item.variantName.isNotBlank()) {
                "${item.productName} \u2014 ${item.variantName}"
            } else {
                item.productName
            }
            // A plain item passes its own figures through unchanged, in the order CartLineRow
            // reads them.
            DisplayCartLine(
                name,
                item.unit,
                item.qty,
                item.unitPrice,
                item.lineTotal,
                item.lineDiscount,
                item.lineDiscountPercent,
                item.lineDiscountDesc,
                item.additionalChargeTotal,
                item.additionalChargeNames,
            )
        }
    }
}

@Composable
private fun CartLineRow(item: DisplayCartLine, scale: Float) {
    // Lays out four columns whose widths and paddings match the header row. Every text except the
    // amount is kept to one line and cut with an ellipsis.
    Row(
        modifier          = Modifier.fillMaxWidth().padding(vertical = 10.dp * scale),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Name + modifiers ──────────────────────────────────────────────────
        Column(modifier = Modifier.weight(1f).padding(end = 32.dp * scale)) {
            Text(
                item.name, color = TextPrimary, fontSize = (26 * scale).sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
            )
            // Additional charge surcharge
            if (item.additionalChargeTotal > 0) {
                val chargeStr = "+ RM ${"%.2f".format(item.additionalChargeTotal)}" +
                    if (item.additionalChargeNames.isNotBlank()) " (${item.additionalChargeNames})" else ""
                Text(
                    chargeStr, color = TextSecondary, fontSize = (16 * scale).sp,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
                )
            }
            // Package lines list their members here as bullet sub-lines under the package label.
            item.components.forEach { line ->
                Text(
                    "•  $line", color = TextSecondary, fontSize = (16 * scale).sp,
                    overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
                )
            }
        }

        // ── Item discount (centred, empty when lineDiscount is not > 0) ──────
        Text(
            text     = if (item.lineDiscount > 0) {
                // A percentage takes precedence over the amount: pct 15 gives "15% off", and pct 0
                // with lineDiscount 2 gives "RM 2.00 off". Package lines always carry pct 0, so
                // they always use the amount form. A non-blank description is appended in
                // parentheses.
                val pct = item.lineDiscountPercent
                val valueStr = if (pct > 0) {
                    val pctStr = if (pct % 1.0 == 0.0) pct.toInt().toString() else "%.1f".format(pct)
                    "${pctStr}% off"
                } else {
                    "RM ${"%.2f".format(item.lineDiscount)} off"
                }
                if (item.lineDiscountDesc.isNotBlank()) "$valueStr (${item.lineDiscountDesc})" else valueStr
            } else "",
            modifier = Modifier.padding(start = 32.dp * scale).width(320.dp * scale),
            color    = DiscountColor,
            fontSize = (22 * scale).sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
        )

        // ── Quantity breakdown: qty [unit]  ×  unit price ─────────────────────
        Text(
            text = run {
                // For example, qty 1.5 with unit kg at price 12 gives "1.50 kg  ×  RM 12.00"; a
                // blank unit leaves just the quantity.
                val qtyStr  = formatQty(item.qty)
                val unitStr = item.unit.takeIf { it.isNotBlank() } ?: ""
                val qtyPart = if (unitStr.isNotBlank()) "$qtyStr $unitStr" else qtyStr
                "$qtyPart  ×  RM ${"%.2f".format(item.unitPrice)}"
            },
            modifier  = Modifier.width(300.dp * scale),
            color     = TextSecondary,
            fontSize  = (24 * scale).sp,
            textAlign = TextAlign.Center,
            overflow  = TextOverflow.Ellipsis, softWrap = false, maxLines = 1
        )

        // ── Line total ────────────────────────────────────────────────────────
        Text(
            "RM ${"%.2f".format(item.lineTotal)}",
            modifier = Modifier.width(180.dp * scale),
            color    = if (item.lineDiscount > 0) DiscountColor else AmountColor,
            fontSize = (26 * scale).sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End
        )
    }
    // The divider is part of each row, so every line, the last included, is followed by one.
    HorizontalDivider(thickness = 1.dp, color = DividerColor)
}

// ── Idle slideshow, cart rows and QR bitmaps ──────────────────────────────────

/** After the snapshot's idle timeout with an empty cart, the photo slideshow takes over. */
private suspend fun toggleSlideshow(snap: CustomerDisplayBridge.CartSnapshot, setShow: (Boolean) -> Unit) {
    setShow(false)
    // The timeout is read once, when the effect starts. A value of 0 or less becomes 1 s, and the
    // default 30 becomes 30 000 ms.
    delay(snap.idleTimeoutSecs.coerceAtLeast(1) * 1000L)
    // Nothing here sets it back to false. It stays on until items appear and the empty branch
    // discards this state.
    setShow(true)
}

/** Steps through [photos] every few seconds while [show] holds, starting after [index]. */
private suspend fun runPhotoSlideshow(photos: List<File>, show: Boolean, index: Int, setIndex: (Int) -> Unit) {
    // With one photo the image simply stays, and with none the idle message shows, so no timer
    // runs in either case.
    if (!show || photos.size < 2) return
    var i = index
    while (true) {
        delay(SlideIntervalMs)
        // Wraps around: with 3 photos starting at 0, the index goes 1, 2, 0 every six seconds. The
        // loop runs until the effect is cancelled by a key change or by leaving composition.
        i = (i + 1) % photos.size
        setIndex(i)
    }
}

private const val SlideIntervalMs = 6_000L

/** One row (and its divider) per display line. */
private fun LazyListScope.cartItemRows(lines: List<DisplayCartLine>, scale: Float) {
    // Rows are addressed by position only, with no stable keys, so between recompositions rows are
    // matched to lines by index.
    items(lines.size) { i -> CartLineRow(lines[i], scale) }
}

/** A 600px QR of [content], built off the main thread; null for blank content. */
private suspend fun buildQrBitmap(content: String): Bitmap? =
    withContext(Dispatchers.Default) { HitPayService.generateQrBitmap(content, 600) }

/** The QR overlay's bitmap (QrOverlayBitmap.kt), or null while no overlay is up. */
internal fun renderQrOverlay(qr: State<CustomerDisplayBridge.QrOverlay?>): Bitmap? =
    qr.value?.takeIf { it.visible }?.let { HitPayService.generateQrBitmap(it.qrContent, 600) }
