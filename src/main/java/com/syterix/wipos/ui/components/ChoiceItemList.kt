package com.syterix.wipos.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Single-choice list: one radio row per item, labelled by [labelFor]; tapping a row reports its
 * item, and the caller passes the new [selected] back for the mark to move.
 */
@Composable
fun <T> ChoiceItemList(
    items: List<T>,
    selected: T,
    onSelected: (T) -> Unit,
    labelFor: (T) -> String,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        items.forEach { item ->
            Row(
                Modifier.fillMaxWidth().selectable(item == selected, role = Role.RadioButton) { onSelected(item) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = item == selected, onClick = null)
                Text(labelFor(item))
            }
        }
    }
}
