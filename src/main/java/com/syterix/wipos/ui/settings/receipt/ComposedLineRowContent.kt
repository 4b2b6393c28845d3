/*
 * Draws one template line inside a BoxWithConstraints by measuring the box width in pixels and
 * placing one ElementChip per element. When the line has no elements, it shows an "Empty line"
 * label instead. Each chip gets its own small forwarding objects that add the element's id to
 * every tap or x change before calling the line-level handlers. Those handlers therefore receive
 * (id) or (id, x) without the chip knowing its own id.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.syterix.wipos.receipt.ReceiptFieldResolver
import com.syterix.wipos.receipt.TemplateLine

// Called as `ComposedLineRowContent(…)(this)`: a class cannot implement a @Composable function type, so
// this one has a composable invoke instead.
internal class ComposedLineRowContent(
    private val line: TemplateLine,
    private val resolver: ReceiptFieldResolver,
    private val onElementXChanged: (String, Float) -> Unit,
    private val onElementTapped: (String) -> Unit,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val density = LocalDensity.current
        // Converted with the current density, so this width is in the same pixel unit as drag
        // offsets.
        val canvasWidthPx = with(density) { boxScope.maxWidth.toPx() }

        if (line.elements.isEmpty()) {
            Text(
                text = "Empty line",
                modifier = with(boxScope) { Modifier.align(Alignment.CenterStart) }
                    .padding(start = 6.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline,
            )
        }

        // Keying by id keeps each chip's remembered state with its element when elements are
        // added, removed or reordered.
        line.elements.forEach { element ->
            key(element.id) {
                // Remembering on handler and element reuses one callback instance across
                // recompositions until either changes, so the chip gets stable parameters.
                val onXChanged = remember(onElementXChanged, element) { ComposedLineRowXChanged(onElementXChanged, element) }
                val onTapped = remember(onElementTapped, element) { ComposedLineRowTapped(onElementTapped, element) }
                ElementChip(
                    element = element,
                    resolver = resolver,
                    canvasWidthPx = canvasWidthPx,
                    onXChanged = onXChanged,
                    onTapped = onTapped,
                )
            }
        }
    }
}
