/*
 * Toggles one product's link to one modifier group using the isLinked value captured when built;
 * isLinked never changes, so invoking twice repeats the same call rather than flipping back.
 */
package com.syterix.wipos.ui.fnb

import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.model.UiProduct

internal class ProductLinkToggle(
    private val isLinked      : Boolean,
    private val onUnlinkGroup : (barcode: String, groupId: Long) -> Unit,
    private val product       : UiProduct,
    private val group         : ModifierGroup,
    private val onLinkGroup   : (barcode: String, groupId: Long) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isLinked) onUnlinkGroup(product.barcode, group.groupId)
        else          onLinkGroup  (product.barcode, group.groupId)
    }
}
