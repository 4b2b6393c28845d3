/*
 * Stores the chosen package id in one shared state, then sets the other shared state to the
 * package options screen, all in one call.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState

internal class SelectPackage(private val selectedPackageIdState: MutableState<String?>, private val currentScreenState: MutableState<AppScreen>) : Function1<String, Unit> {
  public override fun invoke(id: String) {
    selectedPackageIdState.value = id
    currentScreenState.value = AppScreen.PACKAGE_OPTIONS
  }
}
