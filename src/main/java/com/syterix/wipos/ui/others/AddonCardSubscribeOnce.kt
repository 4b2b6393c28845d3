/*
 * Turns a seat-count subscribe callback into a no-argument action that always requests one seat.
 */
package com.syterix.wipos.ui.others

internal class AddonCardSubscribeOnce(private val onSubscribe: (Int) -> Unit) {
    operator fun invoke() = onSubscribe(1)
}
