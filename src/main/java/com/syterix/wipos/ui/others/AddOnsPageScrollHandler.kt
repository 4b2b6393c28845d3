/*
 * Launches an animated pager scroll to the given page inside the supplied scope, so non-suspending
 * callers can trigger it.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddOnsPageScrollHandler(
    private val scope: CoroutineScope,
    private val pagerState: PagerState
) {
    operator fun invoke(index: Int) {
        scope.launch { pagerState.animateScrollToPage(index) }
    }
}
