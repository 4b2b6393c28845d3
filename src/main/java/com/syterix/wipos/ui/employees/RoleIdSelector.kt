/*
 * Stateless singleton returning a role's id, usable as a key selector.
 */
package com.syterix.wipos.ui.employees

import com.syterix.wipos.db.entities.Role

internal object RoleIdSelector : (Role) -> String {

    override fun invoke(role: Role): String = role.roleId
}
