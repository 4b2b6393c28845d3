/*
 * Zero-argument action that clears a passcode by sending an empty string to onChange.
 */
package com.syterix.wipos.ui.settings

internal class PasscodeClearAction(
    private val onChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onChange("")
    }
}
