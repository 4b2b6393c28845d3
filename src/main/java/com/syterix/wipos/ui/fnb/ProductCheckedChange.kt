/*
 * Handles a Boolean change for one product and one modifier group: true calls onLinkGroup and
 * false calls onUnlinkGroup, each with the barcode and group id, so each call makes one callback.
 */
package com.syterix.wipos.ui.fnb

import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.model.UiProduct

internal class ProductCheckedChange(
    private val onLinkGroup   : (barcode: String, groupId: Long) -> Unit,
    private val product       : UiProduct,
    private val group         : ModifierGroup,
    private val onUnlinkGroup : (barcode: String, groupId: Long) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) onLinkGroup(product.barcode, group.groupId)
        else         onUnlinkGroup(product.barcode, group.groupId)
    }
}
