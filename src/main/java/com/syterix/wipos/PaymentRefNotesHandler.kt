package com.syterix.wipos

import com.syterix.wipos.model.PaymentLine

/**
 * Checkout handler. Appends MyKasih / Payment reference notes to the bill remark for any
 * MYKASIH or QR payment line that has a reference, then performs the checkout.
 */
internal class PaymentRefNotesHandler(private val activity: MainActivity) : (List<PaymentLine>) -> Unit {
    /**
     * Only lines with a non-blank reference count, matched case-sensitively on "MYKASIH" or "QR".
     * A MYKASIH line becomes "MyKasih Ref: <ref>" and a QR line becomes "Payment Ref: <ref>".
     */
    override fun invoke(payments: List<PaymentLine>) {
        val refNotes = payments
            .filter { it.reference.isNotBlank() && (it.method == "MYKASIH" || it.method == "QR") }
            .map { line ->
                val tag = if (line.method == "MYKASIH") "MyKasih Ref" else "Payment Ref"
                "$tag: ${line.reference}"
            }
        // With no reference notes the remark is left untouched. Checkout still runs.
        if (refNotes.isNotEmpty()) {
            val existing = activity.posViewModel.uiState.value.billRemark
            // An existing remark is kept, and the notes follow on new lines. For example, "Table
            // 4" plus one QR line gives "Table 4\nPayment Ref: X".
            val amendedRemark = if (existing.isNotBlank()) "$existing\n${refNotes.joinToString("\n")}" else refNotes.joinToString("\n")
            activity.posViewModel.setBillRemark(amendedRemark)
        }
        activity.posViewModel.checkout(payments)
    }
}
