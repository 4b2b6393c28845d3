package com.syterix.wipos.ui.settings

/**
 *  Label for a barcode data field option.
 */
internal object BarcodeTabLabelMapper : (String) -> String {
    /**
     * Any value other than "PRICE", including unknown ones, is labelled as weight.
     */
    override fun invoke(it: String) = if (it == "PRICE") "Price (RM)" else "Weight (kg)"
}
