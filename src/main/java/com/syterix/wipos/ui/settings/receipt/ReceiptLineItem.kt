package com.syterix.wipos.ui.settings.receipt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.syterix.wipos.receipt.ReceiptLayout
import com.syterix.wipos.receipt.SampleReceiptFieldResolver
import com.syterix.wipos.receipt.TemplateElement
import com.syterix.wipos.receipt.TemplateLine

import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Composable that renders an individual receipt line (which maps to a reorderable item),
 * as a block line row when one of its elements owns the full line, otherwise as a composed line row.
 * Called as `ReceiptLineItem(…)(this, isDragging)`: a class cannot implement a @Composable
 * function type, so this one has a composable invoke instead.
 */
internal class ReceiptLineItem(
    private val line: TemplateLine,
    private val onElementTapped: (TemplateElement) -> Unit,
    private val resolver: SampleReceiptFieldResolver,
    private val localLines: MutableState<List<TemplateLine>>,
    private val onLayoutChanged: (ReceiptLayout) -> Unit,
    private val layout: ReceiptLayout,
    private val onAddElement: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        reorderableItem: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // Only the first full-line element counts; if one exists, the line renders as a block and
        // other elements are not passed on.
        val blockElement = line.elements.firstOrNull { it.field.ownsFullLine }
        // draggableHandle is an extension of the reorderable item scope, so it must be built
        // inside with(reorderableItem).
        val dragHandleModifier = with(reorderableItem) {
            Modifier.draggableHandle(
                onDragStopped = DragHandleCommitLambda(localLines, onLayoutChanged, layout),
            )
        }

        if (blockElement != null) {
            BlockLineRow(
                element = blockElement,
                isDragging = isDragging,
                dragHandleModifier = dragHandleModifier,
                onTapped = remember(onElementTapped, blockElement) {
                    // Remembered on the callback and element, so the tap handler keeps its
                    // identity across recompositions until either changes.
                    ReceiptCanvasFullLineTapped(onElementTapped, blockElement)
                },
                onDeleteLine = RemoveLineLambda(localLines, line, onLayoutChanged, layout),
            )
        } else {
            // Reached only when no element owns the full line; only this branch wires add-element
            // and x-drag callbacks.
            ComposedLineRow(
                line = line,
                resolver = resolver,
                isDragging = isDragging,
                dragHandleModifier = dragHandleModifier,
                onElementXChanged = ReceiptCanvasChangeX(localLines, line, onLayoutChanged, layout),
                onElementTapped = ElementTapLambda(line, onElementTapped),
                onAddElement = AddElementLambda(onAddElement, line),
                onDeleteLine = RemoveLineLambda(localLines, line, onLayoutChanged, layout),
            )
        }
    }
}
