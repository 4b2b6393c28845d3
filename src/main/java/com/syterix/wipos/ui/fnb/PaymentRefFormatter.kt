/*
 * Joins a payment line's method and reference with ": "; method "CASH" and reference "A1" give
 * "CASH: A1".
 */
package com.syterix.wipos.ui.fnb

import com.syterix.wipos.model.PaymentLine

internal object PaymentRefFormatter : (PaymentLine) -> CharSequence {
    override fun invoke(line: PaymentLine): CharSequence =
        "${line.method}: ${line.reference}"
}
