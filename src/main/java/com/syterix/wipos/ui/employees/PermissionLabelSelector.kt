/*
 * Singleton that maps a permission to its label; the CharSequence result suits joinToString
 * transforms.
 */
package com.syterix.wipos.ui.employees

import com.syterix.wipos.model.Permission

internal object PermissionLabelSelector : (Permission) -> CharSequence {

    override fun invoke(permission: Permission): CharSequence = permission.label
}
