/*
 * Sends a role's nullable id, its name and its permission set unchanged to the employee view model
 * for saving.
 */
package com.syterix.wipos

import com.syterix.wipos.model.Permission

internal class SaveRole(private val activity: MainActivity) : Function3<String?, String, Set<Permission>, Unit> {
  public override fun invoke(
    id: String?,
    name: String,
    perms: Set<Permission>,
  ) {
    activity.employeeViewModel.saveRole(id, name, perms)
  }
}
