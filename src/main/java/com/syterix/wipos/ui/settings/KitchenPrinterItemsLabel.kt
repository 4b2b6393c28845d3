/*
 * Labels print modes: exactly "ALL" shows All Items, and anything else shows By Category.
 */
package com.syterix.wipos.ui.settings

internal object KitchenPrinterItemsLabel : (String) -> String {
    override fun invoke(value: String): String =
        if (value == "ALL") "All Items" else "By Category"
}
