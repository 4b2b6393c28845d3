/*
 * Saves an option of the package held in the options object given at construction, through the
 * package view model.
 */
package com.syterix.wipos

import com.syterix.wipos.db.relations.PackageWithOptions

internal class SaveOption(private val activity: MainActivity, private val options: PackageWithOptions) : Function5<String?, String, Double, Boolean, Map<String, Double>, Unit> {
  public override fun invoke(
    id: String?,
    name: String,
    price: Double,
    active: Boolean,
    items: Map<String, Double>,
  ) {
    // The package id always comes from the captured options, and the item map becomes a list of
    // pairs, e.g. {k=2.0} turns into [(k, 2.0)].
    activity.packageViewModel.saveOption(id, options.pkg.packageId, name, price, active, items.map { it.key to it.value })
  }
}
