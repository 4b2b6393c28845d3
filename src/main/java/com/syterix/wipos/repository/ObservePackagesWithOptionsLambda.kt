/*
 * Builds a nested package, option and item tree from three flat lists. Items are grouped by
 * optionId and options by packageId once, so each package or option looks up its children by key
 * instead of rescanning the lists.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.db.relations.PackageOptionWithItems
import com.syterix.wipos.db.relations.PackageWithOptions

internal class ObservePackagesWithOptionsLambda {
    suspend operator fun invoke(
        packages: List<PackageBundle>,
        options: List<PackageOption>,
        items: List<PackageOptionItem>
    ): List<PackageWithOptions> {

        // groupBy keeps the input order within each group, so an option's items appear in the
        // order they were given.
        val itemsByOption = items.groupBy { it.optionId }
        val optionsByPackage = options.groupBy { it.packageId }

        // The output follows the order of packages, and a package or option with no matching
        // children gets an empty list instead of being dropped.
        return packages.map { pkg ->

            val pkgOptions = optionsByPackage[pkg.packageId] ?: emptyList()

            PackageWithOptions(
                pkg = pkg,
                options = pkgOptions.map { opt ->

                    PackageOptionWithItems(
                        option = opt,
                        items = itemsByOption[opt.optionId] ?: emptyList()
                    )
                }
            )
        }
    }
}
