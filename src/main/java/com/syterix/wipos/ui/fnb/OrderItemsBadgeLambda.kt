/*
 * Draws the Order Items tab label inside a BadgedBox, whose badge comes from BadgeContent fed with
 * the current order items.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syterix.wipos.db.entities.FnbOrderItem

@Composable
internal fun OrderItemsBadgeLambda(orderItems: List<FnbOrderItem>) {
    BadgedBox(
        badge = { BadgeContent(orderItems) },
        content = { Text(text = "Order Items") },
    )
}
