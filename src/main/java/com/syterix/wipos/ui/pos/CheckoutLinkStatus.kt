package com.syterix.wipos.ui.pos

/**
 * What the status pill on the checkout screen shows: a label, a [tone],
 * and an optional [onTap] action.
 */
data class CheckoutLinkStatus(
    val label: String,
    val tone: Tone,
    val onTap: (() -> Unit)? = null,
) {
    /**
     * Declaration order fixes the ordinals, so add new tones at the end rather than reordering.
     */
    enum class Tone {
        GOOD,
        BUSY,
        BAD,
    }
}
