/*
 * Relays employee form values, in the same order, to the employee view model; a nullable id and
 * pin pass through unchanged.
 */
package com.syterix.wipos

internal class SaveEmployee(private val activity: MainActivity) : Function5<String?, String, String?, String, Boolean, Unit> {
  public override fun invoke(
    id: String?,
    name: String,
    pin: String?,
    roleId: String,
    active: Boolean,
  ) {
    activity.employeeViewModel.saveEmployee(id, name, pin, roleId, active)
  }
}
