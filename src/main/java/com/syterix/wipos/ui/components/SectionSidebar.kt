/*
 * Lays out a list of named sections beside a content pane and switches between two layouts by the
 * width it is given. Below 600dp the sections become a scrolling row of tappable items above the
 * content; at 600dp and over they become a fixed-width lazy column on the left. Either way, a tap
 * reports only the item's index through onSelect. The caller owns selectedIndex and must pass the
 * new value back for the highlight to move.
 */
package com.syterix.wipos.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Reusable sidebar + responsive section carousel.
 *
 * - Compact (<600dp): collapses to a horizontal scroll bar of section pills
 *   above the content. Stacks vertically inside the parent column.
 * - Medium / Expanded: left rail (200dp by default) with selectable section
 *   items, plus a vertical divider before the content area.
 *
 * Each section item is drawn by `itemContent`; `content` is rendered inside
 * the content pane.
 */
@Composable
fun SectionSidebarScaffold(
    sections: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    sidebarWidth: Dp = 200.dp,
    itemContent: @Composable (index: Int, label: String, selected: Boolean) -> Unit = { _, label, _ ->
        Text(label)
    },
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The branch is re-decided on every measure. For example, a 480dp-wide pane gives the top
        // bar, while an 840dp pane gives the left rail.
        val isCompact = maxWidth < 600.dp

        if (isCompact) {
            // content() sits at a different call site in each branch, so any state remembered
            // inside it does not carry over when the width crosses 600dp.
            Column(modifier = Modifier.fillMaxSize()) {
                // Horizontal scrollable section bar.
                val scroll = rememberScrollState()
                // The scroll state is remembered, so the bar keeps its offset across
                // recompositions while items run past the screen edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(scroll)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    // Selection is matched by position only, so a selectedIndex outside the list,
                    // such as -1, highlights nothing.
                    sections.forEachIndexed { i, label ->
                        val selected = i == selectedIndex
                        // clickable comes before padding, so the padded area also takes the tap.
                        Box(
                            modifier = Modifier
                                .clickable { onSelect(i) }
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                        ) {
                            // This layout draws no accent bar, so selection shows only if
                            // itemContent uses the selected flag; the default item ignores it.
                            itemContent(i, label, selected)
                        }
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // weight(1f) gives the content all height left over after the bar and divider.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    content()
                }
            }
        } else {
            Row(modifier = Modifier.fillMaxSize()) {
                // Only visible rows are composed, which keeps long section lists cheap.
                LazyColumn(
                    modifier = Modifier
                        .width(sidebarWidth)
                        .fillMaxHeight(),
                ) {
                    items(sections.size) { i ->
                        val label = sections[i]
                        val selected = i == selectedIndex
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSelect(i) }
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Active accent bar
                            Box(
                                modifier = Modifier
                                    .width(3.dp)
                                    .height(20.dp)
                                    .background(
                                        if (selected) MaterialTheme.colorScheme.onSurface else Color.Transparent,
                                    ),
                            )
                            // The 3dp bar is drawn transparent on unselected rows, so every label
                            // starts 16dp past the padding and does not shift when the selection
                            // moves.
                            Spacer(modifier = Modifier.width(13.dp))
                            itemContent(i, label, selected)
                        }
                    }
                }
                VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The content takes all width remaining after the rail and divider.
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    content()
                }
            }
        }
    }
}
