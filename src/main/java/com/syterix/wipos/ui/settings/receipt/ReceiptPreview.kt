/*
 * Draws an on-screen preview of a printed receipt. ReceiptPreview picks 32 or 48 character columns
 * from the paper width setting and measures that many monospace digits to size a white card like
 * the paper. It then asks ReceiptRenderer to turn the layout into rows, filled with sample field
 * values from SampleReceiptFieldResolver. ReceiptRowText styles each row as one monospace line, or
 * hands a single-barcode row to BarcodePreview. The card width and rows are cached with remember
 * and rebuilt only when their keys change.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.receipt.ReceiptRow
import com.syterix.wipos.receipt.SampleReceiptFieldResolver

/**
 * Base row size; the paper width is measured at this size, so changing it rescales the card too.
 */
private val ROW_FONT_SIZE = 12.sp
/**
 * Serves both as the inner row padding and as the margin added twice to the measured width, so the
 * rows get exactly the measured text width.
 */
private val ROW_HORIZONTAL_PADDING = 10.dp

@Composable
fun ReceiptPreview(
    settings: AppSettings,
    layout: ReceiptLayout,
    modifier: Modifier = Modifier,
) {
    // Any paper width other than "58mm" falls back to 48 columns.
    val cols = if (settings.paperWidth == "58mm") 32 else 48
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val paperWidthDp = remember(cols, density) {
        // The font is monospace, so a string of zeros is as wide as any row of cols characters.
        val s = "0".repeat(cols)
        val textWidthPx = textMeasurer.measure(
            text = s,
            style = TextStyle(
                fontSize = ROW_FONT_SIZE,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 0.sp
            )
        ).size.width
        // Example: at 32 columns, the card is the width of 32 zeros plus 20dp, which is 10dp of
        // padding on each side.
        with(density) { textWidthPx.toDp() + (2 * ROW_HORIZONTAL_PADDING) }
    }
    // A settings change makes a new resolver, which also invalidates the rows below because the
    // resolver is one of their keys.
    val resolver = remember(settings) { SampleReceiptFieldResolver(settings) }

    val rows = remember(layout, cols, resolver) {
        ReceiptRenderer.render(layout, cols, resolver)
    }

    // Horizontal scrolling lets a 48-column card wider than the screen be scrolled rather than
    // clipped.
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            .padding(12.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Card(
            modifier = Modifier
                .width(paperWidthDp),
            shape = RoundedCornerShape(2.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = ROW_HORIZONTAL_PADDING, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                items(rows) { row ->
                    ReceiptRowText(row)
                }
            }
        }
    }
}

@Composable
private fun ReceiptRowText(row: ReceiptRow) {
    // A row with exactly one barcode segment renders as a placeholder barcode
    // strip + the data text below it.
    val barcodeSeg = row.segments.singleOrNull { it.barcodeData != null }
    if (barcodeSeg != null) {
        BarcodePreview(barcodeSeg.barcodeData!!)
        return
    }

    val text = buildAnnotatedString {
        for (seg in row.segments) {
            val weight = if (seg.bold) FontWeight.Bold else FontWeight.Normal
            // Large segments use 16sp inside a row whose line height stays fixed at 15sp.
            val fontSize = if (seg.large) 16.sp else ROW_FONT_SIZE
            withStyle(SpanStyle(fontSize = fontSize, fontWeight = weight)) {
                append(seg.text)
            }
        }
    }
    // A row counts as "centered" only when every segment is centered.
    val centered = row.segments.isNotEmpty() && row.segments.all { it.center }
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = Color.Black,
        fontSize = ROW_FONT_SIZE,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 0.sp,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        lineHeight = 15.sp,
        overflow = TextOverflow.Visible,
    )
}

@Composable
private fun BarcodePreview(data: String) {
    val bars = remember(data) {
        // Deterministic fake barcode bars, seeded by the data string so the
        // preview is stable between recompositions.
        val rnd = kotlin.random.Random(data.hashCode())
        // 46 bar widths of 1 to 3 units each, since the upper bound of nextInt is exclusive.
        List(46) { rnd.nextInt(1, 4) }
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().height(36.dp)) {
            val totalUnits = bars.sum()
            // The bars span 1/1.4 of the canvas and the start offset splits the rest, centering
            // them; with a width of 280px and 100 units, unitWidth is 2, the bars span 200px and x
            // starts at 40.
            var x = (size.width - totalUnits * (size.width / (totalUnits * 1.4f))) / 2f
            val unitWidth = (size.width) / (totalUnits * 1.4f)
            // Even indices are drawn as black bars, and odd indices only advance x, leaving white
            // gaps.
            bars.forEachIndexed { i, w ->
                if (i % 2 == 0) {
                    drawRect(
                        color = Color.Black,
                        topLeft = Offset(x, 0f),
                        size = Size(w * unitWidth, size.height),
                    )
                }
                x += w * unitWidth
            }
        }
        Text(
            text = data,
            color = Color.Black,
            fontSize = ROW_FONT_SIZE,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp,
        )
    }
}
