/*
 * Callback that applies a modifier group to target products through the activity's
 * inventoryViewModel, then returns the UI to INVENTORY.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

import com.syterix.wipos.db.entities.Product

internal class ApplyGlobalModifierGroupAction(
    private val activity: MainActivity,
    val currentScreen: MutableState<AppScreen>
) : Function2<Long, List<Product>, Unit> {
    override fun invoke(groupId: Long, targets: List<Product>) {
        activity.inventoryViewModel.applyGlobalModifierGroup(groupId, targets)
        // The screen is set only after the apply call returns, so it is skipped if that call
        // throws.
        currentScreen.value = AppScreen.INVENTORY
    }
}
