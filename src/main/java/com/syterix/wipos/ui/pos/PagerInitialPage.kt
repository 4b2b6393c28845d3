package com.syterix.wipos.ui.pos

// Page count of the mobile POS pager.
internal object PagerPageCount : () -> Int {
    /**
     * Two pages, matching the branch above: 0 is the product feed, 1 is the cart.
     */
    override fun invoke(): Int = 2
}
