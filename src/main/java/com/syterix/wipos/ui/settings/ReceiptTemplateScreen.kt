/*
 * Lets the user edit the three printable layouts held in AppSettings: the receipt, the F&B bill
 * and the kitchen chit. The last two appear only when fnbEnabled is true. The tab list picks an
 * index, and SelectedEditor maps that index to a LayoutEditor for one document kind. Each edit
 * builds a whole new ReceiptLayout, which goes up through onLayoutChanged. It is saved as a copy
 * of the current settings with only that layout field replaced. The collected settings flow then
 * recomposes both the canvas and the preview with the saved layout.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.receipt.DocumentKind
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.receipt.TemplateLine
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.ui.components.SectionSidebarScaffold
import com.syterix.wipos.ui.settings.receipt.ElementInspectorSheet
import com.syterix.wipos.ui.settings.receipt.ElementPalette
import com.syterix.wipos.ui.settings.receipt.ReceiptCanvas
import com.syterix.wipos.ui.settings.receipt.ReceiptPreview
import com.syterix.wipos.ui.settings.receipt.StartingLayoutPicker
import com.syterix.wipos.viewmodel.SettingsViewModel

/**
 * Receipt designer. Top-level Receipt / F&B Bill / Kitchen Chit tabs each open a
 * per-document Canvas | Preview workspace.
 */
@Composable
fun ReceiptTemplateScreen(
    viewModel: SettingsViewModel,
    fnbEnabled: Boolean,
    onNavigateBack: () -> Unit
) {
    // Each save emits new settings, and the recomposition passes this fresh snapshot down. The
    // copy() calls in SelectedEditor therefore keep every other field as last saved.
    val settings by viewModel.settings.collectAsState()
    // The index follows the order of the tabs list: 0 Receipt, 1 F&B Bill, 2 Kitchen Chit. This
    // matches the branch numbers in SelectedEditor.
    var selectedTab by remember { mutableIntStateOf(0) }
    // The list is rebuilt on every recomposition and holds either one entry or three.
    val tabs = buildList {
        add("Receipt")
        if (fnbEnabled) {
            add("F&B Bill")
            add("Kitchen Chit")
        }
    }

    Scaffold(topBar = {
        MinimalHeader(onNavigateBack)
    }) { innerPadding ->
        if (tabs.size > 1) {
            // Multiple templates — vertical section list, shared component.
            SectionSidebarScaffold(
                sections = tabs,
                selectedIndex = selectedTab,
                onSelect = { selectedTab = it },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                sidebarWidth = 160.dp
            ) {
                // The sidebar changes only selectedTab, and the editor for that index renders
                // beside it.
                SelectedEditor(selectedTab, settings, viewModel)
            }
        } else {
            // Single template (non-F&B) — skip the redundant list.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With only the receipt tab, selectedTab starts at 0, so the receipt editor is
                // shown.
                SelectedEditor(selectedTab, settings, viewModel)
            }
        }
    }
}

@Composable
internal fun SelectedEditor(
    selectedTab: Int,
    settings: AppSettings,
    viewModel: SettingsViewModel
) {
    // An index outside 0 to 2 matches no branch and renders nothing.
    when (selectedTab) {
        // Each branch passes the current layout, its default and blank starting layouts, and a
        // save callback. The callback writes back only its own settings field.
        0 -> LayoutEditor(
            settings = settings,
            layout = settings.receiptLayout,
            docKind = DocumentKind.RECEIPT,
            docLabel = "Receipt",
            defaultLayout = ReceiptLayout.defaultReceipt,
            blankLayout = ReceiptLayout.blankReceipt,
            onLayoutChanged = { viewModel.save(settings.copy(receiptLayout = it)) }
        )
        // Same wiring as the receipt branch, but for the F&B bill, stored in fnbBillLayout.
        1 -> LayoutEditor(
            settings = settings,
            layout = settings.fnbBillLayout,
            docKind = DocumentKind.FNB_BILL,
            docLabel = "F&B Bill",
            defaultLayout = ReceiptLayout.defaultFnbBill,
            blankLayout = ReceiptLayout.blankFnbBill,
            onLayoutChanged = { viewModel.save(settings.copy(fnbBillLayout = it)) }
        )
        // Same wiring again, for the kitchen chit, stored in kitchenChitLayout.
        2 -> LayoutEditor(
            settings = settings,
            layout = settings.kitchenChitLayout,
            docKind = DocumentKind.KITCHEN_CHIT,
            docLabel = "Kitchen Chit",
            defaultLayout = ReceiptLayout.defaultKitchenChit,
            blankLayout = ReceiptLayout.blankKitchenChit,
            onLayoutChanged = { viewModel.save(settings.copy(kitchenChitLayout = it)) }
        )
    }
}

/**
 * One Canvas | Preview workspace for a single document kind. Owns its local UI
 * state (palette target, element being edited, starting-layout picker).
 */
@Composable
private fun LayoutEditor(
    settings: AppSettings,
    layout: ReceiptLayout,
    docKind: DocumentKind,
    docLabel: String,
    defaultLayout: ReceiptLayout,
    blankLayout: ReceiptLayout,
    onLayoutChanged: (ReceiptLayout) -> Unit
) {
    // The dialog flags are remembered with docKind as the key, so they reset whenever the document
    // kind passed in changes.
    var paletteOpen by remember(docKind) { mutableStateOf(false) }
    // The line the next picked element goes into. The pick handler treats null as a request to
    // start a new line.
    var paletteTargetLineId by remember(docKind) { mutableStateOf<String?>(null) }
    // Holds the owning line id together with the element as it was when opened. The sheet's
    // updates and deletes target that line by id.
    var openElement by remember(docKind) { mutableStateOf<Pair<String, TemplateElement>?>(null) }
    var startingPickerOpen by remember(docKind) { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // This only opens the picker; the layout is replaced only when one of its choices is
            // taken.
            TextButton(onClick = { startingPickerOpen = true }) {
                Text("Starting layout")
            }
        }
        // Canvas edits on the left, live preview renders on the right.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The canvas sends whole layouts straight to onLayoutChanged. Adding and opening
            // elements go through local state, so the palette and sheet render below.
            ReceiptCanvas(
                layout = layout,
                onLayoutChange = onLayoutChanged,
                onAddElement = { lineId ->
                    paletteTargetLineId = lineId
                    paletteOpen = true
                },
                onOpenElement = { e ->
                    // Find which line owns this element so the editor sheet can
                    // route updates through its lineId.
                    val owner = layout.lines.firstOrNull { l -> l.elements.any { it.id == e.id } }
                    val ownerId = owner?.id
                    if (ownerId != null) openElement = ownerId to e
                },
                settings = settings,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
            // Separates the two equal-weight panes.
            VerticalDivider()
            // The preview gets the same layout and settings as the canvas, so it shows each saved
            // edit after the settings flow emits.
            ReceiptPreview(
                settings = settings,
                layout = layout,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            )
        }
    }

    if (paletteOpen) {
        // Collects the set of fields already placed on any line. It is passed to the palette as
        // existingFields.
        val usedFields = layout.lines.flatMap { it.elements }.map { it.field }.toSet()
        ElementPalette(
            docKind = docKind,
            existingFields = usedFields,
            onPick = { field ->
                val newElement = TemplateElement(field = field)
                val nextLines = if (paletteTargetLineId == null) {
                    // With no target line, a new line holding only the picked element is added
                    // after all existing lines.
                    layout.lines + TemplateLine(elements = listOf(newElement))
                } else {
                    // The element is appended to the end of the target line. If no line has that
                    // id, the lines are unchanged, yet the layout is still sent and the palette
                    // closes.
                    layout.lines.map { l ->
                        if (l.id == paletteTargetLineId) l.copy(elements = l.elements + newElement) else l
                    }
                }
                onLayoutChanged(layout.copy(lines = nextLines))
                paletteOpen = false
            },
            onDismiss = { paletteOpen = false }
        )
    }

    // Destructures the pair into the owning line id and the element snapshot. The sheet stays open
    // until an update, delete or dismiss sets openElement back to null.
    openElement?.let { (lineId, element) ->
        ElementInspectorSheet(
            element = element,
            onUpdate = { updated ->
                val nextLines = layout.lines.map { l ->
                    if (l.id == lineId) l.copy(elements = l.elements.map { if (it.id == updated.id) updated else it })
                    else l
                }
                onLayoutChanged(layout.copy(lines = nextLines))
                openElement = null
            },
            onDelete = {
                val nextLines = layout.lines.mapNotNull { l ->
                    if (l.id == lineId) {
                        // Removes the element by id, only within its owning line.
                        val filtered = l.elements.filter { it.id != element.id }
                        // A line left with no elements is dropped. For example, deleting the only
                        // element of a one-element line removes that line from the layout.
                        if (filtered.isEmpty()) null else l.copy(elements = filtered)
                    } else l
                }
                onLayoutChanged(layout.copy(lines = nextLines))
                openElement = null
            },
            onDismiss = { openElement = null }
        )
    }

    // Either choice replaces the whole layout with the prebuilt one and discards the current
    // lines.
    if (startingPickerOpen) {
        StartingLayoutPicker(
            docLabel = docLabel,
            onPickDefault = {
                onLayoutChanged(defaultLayout)
                startingPickerOpen = false
            },
            onPickBlank = {
                onLayoutChanged(blankLayout)
                startingPickerOpen = false
            },
            onDismiss = { startingPickerOpen = false }
        )
    }
}
