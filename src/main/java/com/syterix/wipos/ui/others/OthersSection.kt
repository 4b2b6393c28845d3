package com.syterix.wipos.ui.others

/**
 * A labelled group of rows; private, so only this file can use it.
 */
private data class OthersSection(
    val label: String,
    val items: List<OthersItem>,
)
