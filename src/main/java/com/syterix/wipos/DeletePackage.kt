/*
 * Forwards a package id to the activity's package view model for deletion.
 */
package com.syterix.wipos

internal class DeletePackage(private val activity: MainActivity) : Function1<String, Unit> {
  public override fun invoke(id: String) {
    activity.packageViewModel.deletePackage(id)
  }
}
