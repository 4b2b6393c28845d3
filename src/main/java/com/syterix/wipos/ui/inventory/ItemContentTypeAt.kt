/*
 * Adapts a per-item contentType function to an index-based one by looking the index up in items
 * first.
 */
package com.syterix.wipos.ui.inventory

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
