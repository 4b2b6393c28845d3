/*
 * Passes package form fields to the package view model, always sending null as the fourth argument
 * of savePackage.
 */
package com.syterix.wipos

internal class SavePackage(private val activity: MainActivity) : Function4<String?, String, String, Boolean, Unit> {
  public override fun invoke(
    id: String?,
    name: String,
    desc: String,
    active: Boolean,
  ) {
    activity.packageViewModel.savePackage(id, name, desc, null, active)
  }
}
