/*
 * Index-based key lookup: applies key to the item at that position.
 */
package com.syterix.wipos.ui.settings.receipt

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
