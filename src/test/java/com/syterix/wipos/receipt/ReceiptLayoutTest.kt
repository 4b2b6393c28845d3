/*
 * Renders the default receipt layout at 32 columns through the sample field resolver, checking
 * that the store name shows and no row is wider than the paper, and checks that the layout
 * survives its JSON round trip. fromJsonString returns the given fallback for JSON that lacks the
 * layout's content and for text that is not JSON.
 */
package com.syterix.wipos.receipt

import com.syterix.wipos.model.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// org.json is Android's: Robolectric supplies it.
@RunWith(RobolectricTestRunner::class)
class ReceiptLayoutTest {

    @Test
    fun defaultReceiptRendersAndSurvivesItsJsonRoundTrip() {
        val layout = ReceiptLayout.defaultReceipt
        val rows = ReceiptRenderer.render(layout, 32, SampleReceiptFieldResolver(AppSettings(storeName = "Kedai Ali")))
        val text = rows.map { row -> row.segments.joinToString("") { it.text } }
        assertTrue(text.any { "Kedai Ali" in it })
        assertTrue(text.all { it.length <= 32 })

        // A different layout is passed as fallback, so equality shows the parsed layout was used
        // and not the fallback.
        val back = ReceiptLayout.fromJsonString(layout.toJsonString(), ReceiptLayout.defaultFnbBill)
        assertEquals(layout, back)
    }

    @Test
    fun unreadableJsonFallsBack() {
        val fallback = ReceiptLayout.defaultFnbBill
        // Valid JSON carrying only a version is still not enough for a layout.
        assertEquals(fallback, ReceiptLayout.fromJsonString("{\"version\":1}", fallback))
        assertEquals(fallback, ReceiptLayout.fromJsonString("not json", fallback))
    }
}
