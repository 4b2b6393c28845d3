/*
 * Key selector that returns a line's id, shared as one stateless function object.
 */
package com.syterix.wipos.ui.settings.receipt

import com.syterix.wipos.receipt.TemplateLine

internal object ReceiptCanvasLineIdSelector : (TemplateLine) -> Any {
    override fun invoke(line: TemplateLine): Any = line.id
}
