/*
 * Draws one category header for a lazy list: the category name and a button that links or unlinks
 * one modifier group across every product in that category. The allLinked flag is fixed when the
 * item is built, so both the button label and the click action follow it, and a new item must be
 * built to flip it.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.model.UiProduct

internal class CategoryHeaderItem(
    private val category        : String,
    private val productsInCat   : List<UiProduct>,
    private val allLinked       : Boolean,
    private val onUnlinkGroup   : (barcode: String, groupId: Long) -> Unit,
    private val group           : ModifierGroup,
    private val onLinkGroup     : (barcode: String, groupId: Long) -> Unit,
) {

    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier          = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the name all leftover width, which pushes the button to the row's
            // end.
            Text(
                text       = category,
                modifier   = Modifier.weight(1f),
                color      = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style      = MaterialTheme.typography.labelMedium,
            )
            // Makes one callback per product in list order; three products with allLinked false
            // give three onLinkGroup calls with the same groupId, and an empty list does nothing.
            TextButton(
                onClick = {
                    productsInCat.forEach { p ->
                        if (allLinked) onUnlinkGroup(p.barcode, group.groupId)
                        else onLinkGroup(p.barcode, group.groupId)
                    }
                },
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
            ) {
                Text(if (allLinked) "Unlink All" else "Link All",
                    style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
