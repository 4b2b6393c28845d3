/*
 * A second zero-argument callback; calling it has no effect and returns Unit.
 */
package com.syterix.wipos.ui.kiosk

private object KioskRootScreenAction2 : () -> Unit {
    override fun invoke() {}
}
