package com.syterix.wipos.ui.pos

/**
 * Removes the whole package group from the cart.
 */
internal class PackageGroupRemove(private val onRemovePackageGroup: (String) -> Unit, private val groupId: String) : () -> Unit {
    /**
     * Only the groupId is passed. The callback decides which cart lines belong to that group.
     */
    override fun invoke() {
        onRemovePackageGroup(groupId)
    }
}
