/*
 * Draws two tabs whose selected flag follows the pager's current page: page 0 selects Order
 * Products and page 1 selects Order Items, which carries a badge.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syterix.wipos.db.entities.FnbOrderItem
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun OrderTabsLambda(
    pagerState: PagerState,
    scope: CoroutineScope,
    orderItems: List<FnbOrderItem>,
) {
    Tab(
        selected = pagerState.currentPage == 0,
        onClick = firstTabClick(scope, pagerState),
        text = { Text(text = "Order Products") },
    )

    Tab(
        selected = pagerState.currentPage == 1,
        onClick = secondTabClick(scope, pagerState),
        text = { OrderItemsBadgeLambda(orderItems) },
    )
}
