/*
 * Tests the receipt template editor pieces without a database. ReceiptCanvas, ReceiptPreview,
 * ElementPalette and StartingLayoutPicker are composed over a layout kept in a Compose state
 * property, so each change a composable reports through its callback replaces layout and
 * recomposes the preview. The tests then assert on layout directly and count text nodes under the
 * node tagged preview. A last test saves an edited layout through SettingsRepository, reads it
 * back, and renders it with ReceiptRenderer and the sample field resolver to check the sample
 * totals.
 */
package com.syterix.wipos.ui.settings.receipt

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.receipt.DocumentKind
import com.syterix.wipos.receipt.ReceiptFieldType
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.receipt.SampleReceiptFieldResolver
import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.receipt.TemplateLine
import com.syterix.wipos.repository.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiptEditorTest {
    // The compose rule starts a bare ComponentActivity, which the app manifest does not declare.
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        // Order 0 makes this run before the compose rule, at order 1, launches the activity.
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Only the store name is set here, so other preview values such as INV-0001 and Coffee (Hot)
     * do not come from these settings.
     */
    private val settings = AppSettings(storeName = "Kedai Ali")
    /**
     * JUnit builds a new instance for each test, so each one starts from these two lines: store
     * name, then the item list. Since layout is Compose state, each assignment recomposes the
     * editor, canvas and preview.
     */
    private var layout by mutableStateOf(
        ReceiptLayout(DocumentKind.RECEIPT, listOf(
            TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.STORE_NAME))),
            TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.RECEIPT_ITEMS))),
        ))
    )

    /** Canvas, preview, palette and starting-layout picker, wired as ReceiptTemplateScreen wires them. */
    @Composable
    private fun Editor() {
        // palette and picker say which dialog is open, and target holds the id of the line to add
        // into, where null means a new line.
        var palette by remember { mutableStateOf(false) }
        var target by remember { mutableStateOf<String?>(null) }
        var picker by remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize()) {
            TextButton(onClick = { picker = true }) { Text("Starting layout") }
            Row {
                // The canvas reports a whole new layout through its first callback, and a request
                // to add an element through its second, with the line's id or null.
                ReceiptCanvas(settings, layout, { layout = it }, { target = it; palette = true }, { }, Modifier.weight(1f))
                ReceiptPreview(settings, layout, Modifier.weight(1f).testTag("preview"))
            }
        }
        // The fields already used are passed as a set, at first STORE_NAME and RECEIPT_ITEMS. A
        // pick with no target gets a line of its own at the end; otherwise it is appended to the
        // matching line, and the line order is kept.
        if (palette) ElementPalette(DocumentKind.RECEIPT, layout.lines.flatMap { it.elements }.map { it.field }.toSet(), onPick = { f ->
            val e = TemplateElement(field = f)
            layout = layout.copy(lines = if (target == null) layout.lines + TemplateLine(elements = listOf(e))
                else layout.lines.map { if (it.id == target) it.copy(elements = it.elements + e) else it })
            palette = false
        }, onDismiss = { palette = false })
        // Its three callbacks pick the default layout, the blank layout or just close.
        if (picker) StartingLayoutPicker("Receipt", { layout = ReceiptLayout.defaultReceipt; picker = false },
            { layout = ReceiptLayout.blankReceipt; picker = false }, { picker = false })
    }

    /** Preview rows holding [text]. */
    private fun preview(text: String) =
        compose.onAllNodes(hasText(text, substring = true) and hasAnyAncestor(hasTestTag("preview"))).fetchSemanticsNodes().size

    @Test
    fun addAndRemoveLinesAndElementsWithLivePreview() {
        compose.setContent { Editor() }
        // The store name shows once in the preview.
        assertEquals(1, preview("Kedai Ali"))

        // "+ Add element" under the lines adds the picked field on a new line.
        compose.onNodeWithText("+ Add element").performClick()
        compose.onNodeWithText("Invoice Number").performClick()
        // With no target the pick lands on a new last line holding only that field.
        assertEquals(ReceiptFieldType.INVOICE_NUMBER, layout.lines.last().elements.single().field)
        assertEquals(1, preview("INV-0001"))

        // A line's own "+" adds to that line.
        compose.onAllNodesWithContentDescription("Add element to line")[1].performClick()
        compose.onNodeWithText("Date & Time").performClick()
        assertEquals(listOf(ReceiptFieldType.INVOICE_NUMBER, ReceiptFieldType.DATE_TIME), layout.lines.last().elements.map { it.field })

        // Deleting the line drops it from the template and the preview.
        compose.onAllNodesWithContentDescription("Delete line")[1].performClick()
        // Three lines become two again and the invoice number leaves the preview.
        assertEquals(2, layout.lines.size)
        assertEquals(0, preview("INV-0001"))

        compose.onNodeWithText("Starting layout").performClick()
        compose.onNodeWithText("Default layout").performClick()
        assertEquals(ReceiptLayout.defaultReceipt, layout)
        compose.onNodeWithText("Starting layout").performClick()
        compose.onNodeWithText("Blank (items only)").performClick()
        assertEquals(ReceiptLayout.blankReceipt, layout)
        // The blank layout drops the store name but keeps the item list, which the preview fills
        // with the sample Coffee (Hot).
        assertEquals(0, preview("Kedai Ali"))
        assertEquals(1, preview("Coffee (Hot)"))
    }

    @Test
    fun moveLineAndElement() {
        // Captures the element the canvas reports through its third callback when a chip is
        // tapped.
        var opened: TemplateElement? = null
        compose.setContent {
            ReceiptCanvas(settings, layout, { layout = it }, { }, { opened = it })
        }
        val storeName = layout.lines[0].elements[0]

        // Dragging a chip moves its element along the line; tapping it opens it.
        compose.onNodeWithText("Kedai Ali").performTouchInput { swipeLeft() }
        // A leftward drag lowers the element's xFraction below its starting value.
        assertTrue(layout.lines[0].elements[0].xFraction < storeName.xFraction)
        compose.onNodeWithText("Kedai Ali").performClick()
        assertEquals(storeName.id, opened?.id)

        // Dragging a line's handle below the next line moves it there.
        compose.onAllNodesWithContentDescription("Drag to reorder")[0].performTouchInput {
            // Presses at the centre and then makes ten moves of 15 px, 50 ms each, 150 px down in
            // all, enough to carry the line past the next one.
            down(center); repeat(10) { moveBy(Offset(0f, 15f), 50) }; up()
        }
        // Lets the drop settle before the order is read.
        compose.waitForIdle()
        // After the move the item list comes first and the store name second.
        assertEquals(listOf(ReceiptFieldType.RECEIPT_ITEMS, ReceiptFieldType.STORE_NAME), layout.lines.map { it.elements[0].field })
    }

    @Test
    fun editedTemplateSurvivesSaveAndReload() = runBlocking {
        // A deliberately removed order number stays removed; a custom line and a moved element keep.
        val edited = ReceiptLayout.defaultReceipt.let { d ->
            d.copy(lines = d.lines.filterNot { l -> l.elements.any { it.field == ReceiptFieldType.ORDER_NUMBER } }
                .map { l -> l.copy(elements = l.elements.map { it.copy(xFraction = 0.25f) }) } +
                TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.CUSTOM_TEXT, text = "Terima kasih"))))
        }
        val repo = SettingsRepository(ApplicationProvider.getApplicationContext())
        repo.save(settings.copy(receiptLayout = edited))
        // Equality after the round trip covers the removed line staying removed, the moved
        // positions and the custom line.
        assertEquals(edited, repo.getSettings().receiptLayout)

        // The sample totals agree: 18.50 less 2.00 discount, plus 6% tax = 17.49; 20.00 tendered.
        val text = ReceiptRenderer.render(edited, 48, SampleReceiptFieldResolver(settings)).joinToString("\n") { r ->
            r.segments.joinToString("") { it.text }
        }
        // 18.50 less 2.00 is 16.50, and 6% of it is 0.99, giving 17.49; change from 20.00 is 2.51.
        assertTrue("RM 0.99" in text && "RM 17.49" in text && "RM 2.51" in text && "Terima kasih" in text)
    }
}
