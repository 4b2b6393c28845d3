/*
 * Returns the key computed for the item at a given index.
 */
package com.syterix.wipos.ui.pos

private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
