/*
 * Builds the receipt template editor as a scrolling list of line cards, each of which can be
 * dragged to reorder. ReceiptCanvas keeps a local copy of the layout's lines and passes that state
 * down, so moves show at once. Commit writes a final list both into that copy and, through a
 * copied layout, to the caller. BlockLineRow and ComposedLineRow draw the card for a line.
 * ElementChip places one element inside a composed line from its xFraction and anchor, and
 * chipLabel gives each chip its preview text from the field kind and a sample resolver.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.receipt.ElementAnchor
import com.syterix.wipos.receipt.FieldKind
import com.syterix.wipos.receipt.ReceiptFieldResolver
import com.syterix.wipos.receipt.ReceiptFieldType
import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.SampleReceiptFieldResolver
import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.receipt.TemplateLine
import kotlin.math.roundToInt
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

// region composable: ReceiptCanvas

/**
 * The editable list of template lines. Taps, x drags, line reorders and deletes arrive through
 * [ReceiptLineItem]; "+ Add element" below the lines sends a null line id, which the screen takes
 * as a new line.
 */
@Composable
fun ReceiptCanvas(
    settings: AppSettings,
    layout: ReceiptLayout,
    onLayoutChange: (ReceiptLayout) -> Unit,
    onAddElement: (String?) -> Unit,
    onOpenElement: (TemplateElement) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rebuilt only when settings changes, so every chip preview resolves against the current
    // settings rather than a stale copy.
    val sample = remember(settings) { SampleReceiptFieldResolver(settings) }

    // Local copy of the layout's lines. Reordered immediately on drag so the UI reflects
    // the move; committed to the layout on drop.
    val localLines = remember(layout) { mutableStateOf(layout.lines) }

    // The same list state goes to both the LazyColumn and the reorder state, so the reorder logic
    // can map a drag position to the item under it.
    val listState = rememberLazyListState()
    // Moves the dragged line within the local list only. Nothing reaches onLayoutChange until the
    // handle's drag stops. Removing and then inserting at the target index turns [A, B, C] dragged
    // from 0 to 2 into [B, C, A].
    val reorderState =
        rememberReorderableLazyListState(listState) { from, to ->
            localLines.value =
                localLines.value.toMutableList().also { list ->
                    list.add(to.index, list.removeAt(from.index))
                }
        }

    // Only the line items are wrapped in ReorderableItem; the footer added after them is a plain
    // item, so it can never be dragged or become a drop target.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = PaddingValues(vertical = 4.dp),
    ) {
        // The reorder key is line.id. Lazy list keys must be unique and stable, so two lines
        // sharing a key would fail, and a key that changes mid-drag would lose track of the moved
        // line.
        items(localLines.value, key = ReceiptCanvasLineIdSelector) { line ->
            ReorderableItem(reorderState, key = line.id) { isDragging ->
                ReceiptLineItem(line, onOpenElement, sample, localLines, onLayoutChange, layout, onAddElement)(this, isDragging)
            }
        }

        // Add-Line footer
        item { AddButtonItem(onAddElement)(this) }
    }
}

/**
 * Sets the local lines before notifying the caller, so the list shows newLines even before a new
 * layout comes back; when it does, the remember(layout) key rebuilds the local copy from it. Only
 * lines is replaced by the copy. A three-line layout committed with two lines reaches the callback
 * with two lines and its other values unchanged.
 */
internal fun commit(
    onLayoutChanged: (ReceiptLayout) -> Unit,
    layout: ReceiptLayout,
    localLines: MutableState<List<TemplateLine>>,
    newLines: List<TemplateLine>,
) {
    localLines.value = newLines
    onLayoutChanged(layout.copy(lines = newLines))
}

// endregion

// region composable: BlockLineRow

@Composable
internal fun BlockLineRow(
    element: TemplateElement,
    isDragging: Boolean,
    dragHandleModifier: Modifier,
    onTapped: () -> Unit,
    onDeleteLine: () -> Unit,
) {
    // Dragging swaps the container to surfaceVariant and lifts the card to 6dp, matching
    // ComposedLineRow so both kinds of line look the same while moving.
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 2.dp),
        colors =
            CardDefaults.cardColors(
                containerColor =
                    if (isDragging) {
                        MaterialTheme.colorScheme.surfaceVariant
                    } else {
                        MaterialTheme.colorScheme.surface
                    },
            ),
        elevation =
            CardDefaults.cardElevation(
                defaultElevation = if (isDragging) 6.dp else 0.dp,
            ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The caller's drag modifier comes first and padding is added after it, so the gesture
            // area includes the padding around the icon.
            Icon(
                Icons.Default.DragHandle,
                contentDescription = "Drag to reorder",
                modifier = dragHandleModifier.padding(end = 12.dp),
                tint =
                    if (element.field.mandatory) {
                        // For a mandatory field the tint is only dimmed. The handle still gets
                        // dragHandleModifier, so mandatory lines can still be reordered.
                        MaterialTheme.colorScheme.outlineVariant
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
            // Only the label is clickable, and weight(1f) makes it fill the free width, so a tap
            // on the handle or the delete button never opens the element.
            Text(
                text = element.field.displayName,
                modifier =
                    Modifier
                        .weight(1f)
                        .clickable { onTapped() },
                style = MaterialTheme.typography.bodyMedium,
            )
            // Mandatory fields get a label in place of the delete button, so onDeleteLine cannot
            // be reached for them from this row.
            if (element.field.mandatory) {
                Text(
                    text = "Always on",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.labelSmall,
                )
            } else {
                IconButton(onClick = onDeleteLine) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Delete line",
                    )
                }
            }
        }
    }
}

// endregion

// region composable: ComposedLineRow

@Composable
internal fun ComposedLineRow(
    line: TemplateLine,
    resolver: ReceiptFieldResolver,
    isDragging: Boolean,
    dragHandleModifier: Modifier,
    onElementXChanged: (String, Float) -> Unit,
    onElementTapped: (String) -> Unit,
    onAddElement: () -> Unit,
    onDeleteLine: () -> Unit,
) {
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 2.dp),
        colors =
            CardDefaults.cardColors(
                containerColor =
                    if (isDragging) {
                        MaterialTheme.colorScheme.surfaceVariant
                    } else {
                        MaterialTheme.colorScheme.surface
                    },
            ),
        elevation =
            CardDefaults.cardElevation(
                defaultElevation = if (isDragging) 6.dp else 0.dp,
            ),
    ) {
        // Tighter padding than BlockLineRow leaves room for the preview strip plus two icon
        // buttons on one row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No mandatory check here, unlike BlockLineRow: the handle always uses the normal
            // tint.
            Icon(
                Icons.Default.DragHandle,
                contentDescription = "Drag to reorder",
                modifier = dragHandleModifier.padding(end = 8.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Line preview: each element as a draggable chip
            BoxWithConstraints(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(34.dp)
                        .background(
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                            shape = RoundedCornerShape(4.dp),
                        ),
            ) {
                // The content is invoked with the BoxWithConstraints scope, which exposes the
                // measured width of this 34dp strip; all chips of the line share that single
                // strip.
                ComposedLineRowContent(line, resolver, onElementXChanged, onElementTapped)(this)
            }
            // Add element to this line
            IconButton(onClick = onAddElement) {
                // onAddElement takes no argument here; the caller's lambda already knows which
                // line it belongs to.
                Icon(
                    Icons.Default.Add,
                    contentDescription = "Add element to line",
                    modifier = Modifier.padding(0.dp),
                )
            }
            // Delete line
            IconButton(onClick = onDeleteLine) {
                // No mandatory check guards this button: a composed line can be deleted whatever
                // fields it holds.
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Delete line",
                )
            }
        }
    }
}

// endregion

// region composable: ElementChip

/**
 * One element (chip) inside a line. Placed at xFraction × canvasWidth according to its anchor,
 * and dragged horizontally to reposition; the new xFraction is reported once via [onXChanged]
 * when the drag ends.
 */
@Composable
internal fun ElementChip(
    element: TemplateElement,
    resolver: ReceiptFieldResolver,
    canvasWidthPx: Float,
    onXChanged: (Float) -> Unit,
    onTapped: () -> Unit,
) {
    // Measured chip width and the horizontal drag distance not yet committed.
    val chipWidthPx = remember { mutableFloatStateOf(0f) }
    val dragOffset = remember { mutableFloatStateOf(0f) }

    // The resting anchor point in pixels. For example, xFraction 0.5 on a 300px canvas gives 150.
    val baseX = element.xFraction * canvasWidthPx
    // Turns the anchor point into the chip's left edge. With baseX 150 and a 60px chip: START
    // gives 150, CENTER 120, END 90. Before the first measure the width is 0, so CENTER and END
    // chips briefly sit with their left edge at baseX.
    val anchoredX =
        when (element.anchor) {
            ElementAnchor.START -> baseX
            ElementAnchor.CENTER -> baseX - chipWidthPx.floatValue / 2f
            ElementAnchor.END -> baseX - chipWidthPx.floatValue
        }

    // The offset lambda reads dragOffset during placement, so each drag step moves the chip
    // without recomposing it. Offset comes before background and border so the whole chip moves;
    // padding comes last so it sits inside the background.
    Box(
        modifier =
            Modifier
                .offset { IntOffset((anchoredX + dragOffset.floatValue).roundToInt(), 0) }
                .onSizeChanged { chipWidthPx.floatValue = it.width.toFloat() }
                .background(
                    color =
                        if (element.visible) {
                            // Hidden elements are drawn with muted colours but remain draggable
                            // and tappable.
                            MaterialTheme.colorScheme.secondaryContainer
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant
                        },
                    shape = RoundedCornerShape(3.dp),
                )
                .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(3.dp))
                .pointerInput(element, canvasWidthPx, anchoredX) {
                    // The gesture handler restarts whenever the element, the canvas width or the
                    // resting position changes, so a drop is measured from where the chip now
                    // rests, not from where it rested when first drawn.
                    detectHorizontalDragGestures(
                        onDragEnd = ElementChipDragEnd(anchoredX, element, canvasWidthPx, onXChanged, dragOffset, chipWidthPx),
                        onDragCancel = ElementChipDragCancel(dragOffset),
                        onHorizontalDrag = ElementChipDrag(dragOffset),
                    )
                }
                .clickable(onClick = onTapped)
                .padding(horizontal = 4.dp, vertical = 2.dp),
    ) {
        // Render the chip via resolver text.
        val label = chipLabel(element, resolver)

        // Bold follows the element's flag, and monospace keeps the preview close to fixed-width
        // receipt text.
        Text(
            text = label,
            color =
                if (element.visible) {
                    MaterialTheme.colorScheme.onSecondaryContainer
                } else {
                    MaterialTheme.colorScheme.outline
                },
            style =
                MaterialTheme.typography.bodySmall.copy(
                    fontWeight = if (element.bold) FontWeight.Bold else FontWeight.Normal,
                    fontFamily = FontFamily.Monospace,
                ),
        )
    }
}

// endregion

// region helpers

private fun chipLabel(
    element: TemplateElement,
    resolver: ReceiptFieldResolver,
): String =
    when (element.field.kind) {
        // The when must cover every FieldKind, so adding a kind means adding a branch here.
        // DIVIDER gets the double-line glyphs and any other rule field gets the single line.
        FieldKind.RULE -> if (element.field == ReceiptFieldType.DIVIDER) "════ Divider" else "──── Divider"
        FieldKind.SPACER -> "(blank line)"
        // Null, empty or whitespace-only text falls back to the placeholder, so the chip always
        // has something to show and tap.
        FieldKind.CUSTOM_TEXT -> element.text?.takeIf { it.isNotBlank() } ?: "Custom Text"
        FieldKind.STATIC_LABEL_VALUE -> {
            // The resolver's part count picks the format: none marks the field hidden, one is
            // shown as is, and two or more join only the first two parts. For example, ["Total",
            // "12.00"] becomes "Total 12.00" when compact and "Total   12.00" with three spaces
            // otherwise.
            val parts = resolver.resolve(element)
            when (parts.size) {
                0 -> "${element.field.displayName} (hidden)"
                1 -> parts[0]
                else ->
                    if (element.field.compactLabelValue) {
                        "${parts[0]} ${parts[1]}"
                    } else {
                        "${parts[0]}   ${parts[1]}"
                    }
            }
        }
        // Falls back to the display name when the resolver returns no parts.
        FieldKind.STATIC_TEXT -> resolver.resolve(element).firstOrNull() ?: element.field.displayName
        // These kinds are never resolved for the preview; the chip shows only the field name.
        FieldKind.MULTI_LINE_BOUND, FieldKind.ITEMS_BLOCK -> element.field.displayName
    }

// endregion
