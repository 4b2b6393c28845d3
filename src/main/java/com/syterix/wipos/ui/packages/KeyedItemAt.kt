/*
 * Maps a list index to the key of the package at that index; out-of-range indexes throw.
 */
package com.syterix.wipos.ui.packages

import com.syterix.wipos.db.relations.PackageWithOptions

@Suppress("UNUSED_PARAMETER")
internal class KeyedItemAt(
    private val key: (PackageWithOptions) -> Any,
    private val items: List<PackageWithOptions>
) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
