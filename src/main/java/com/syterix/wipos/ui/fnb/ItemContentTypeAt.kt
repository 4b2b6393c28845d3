/*
 * Adapts a per-item content-type lambda to a lookup by index into items.
 */
package com.syterix.wipos.ui.fnb

private class ItemContentTypeAt(
    private val contentType : (item: Any?) -> Any?,
    private val items       : List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
