/*
 * Returns the content type of the item at a given index.
 */
package com.syterix.wipos.ui.pos

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
