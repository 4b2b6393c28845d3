/*
 * Turns packages with their options, plus the product list, into UI packages by handing both lists
 * unchanged to PackageViewModel.toUiPackages.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.PackageWithOptions
import com.syterix.wipos.model.UiPackage

fun combinePackages(pkgs: List<PackageWithOptions>, prods: List<Product>): List<UiPackage> {
    return PackageViewModel.toUiPackages(pkgs, prods)
}
