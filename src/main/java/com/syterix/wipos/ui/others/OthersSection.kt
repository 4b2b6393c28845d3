package com.syterix.wipos.ui.others

/**
 * A labelled group of rows.
 */
internal data class OthersSection(
    val label: String,
    val items: List<OthersItem>,
)
