/*
 * Turns a per-item key function into an index-based one; an index outside items makes the list
 * lookup throw.
 */
package com.syterix.wipos.ui.inventory

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
