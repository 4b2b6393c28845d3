/*
 * Turns a per-item key lambda into a lookup by index.
 */
package com.syterix.wipos.ui.fnb

private class ItemKeyAt(
    private val key   : (item: Any?) -> Any,
    private val items : List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
