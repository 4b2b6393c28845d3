package com.syterix.wipos.receipt

/**
 * Gives one element either as plain lines or as row segments for a column width.
 */
interface ReceiptFieldResolver {
    /** Resolves the element into text lines. */
    fun resolve(element: TemplateElement): List<String>

    /** Resolves the element into row segments for a width of [cols] columns. */
    fun resolveRows(element: TemplateElement, cols: Int): List<ReceiptSegment>
}
