package com.syterix.wipos.ui.packages

import com.syterix.wipos.db.relations.PackageOptionWithItems

/** Returns the option id of a package option. */
internal val PackageOptionIdSelector = { owi: PackageOptionWithItems -> owi.option.optionId }
