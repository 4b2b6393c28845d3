/*
 * A single shared function object that returns a package's id from pkg.packageId.
 */
package com.syterix.wipos.ui.packages

import com.syterix.wipos.db.relations.PackageWithOptions

internal object PackageIdMapper : (PackageWithOptions) -> String {
    override fun invoke(it: PackageWithOptions) = it.pkg.packageId
}
