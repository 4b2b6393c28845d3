/*
 * Holds one category for display, with no image and sort order zero unless given.
 */
package com.syterix.wipos.model

data class UiCategory(
    val id: String,
    val name: String,
    val imageUrl: String? = null,
    val sortOrder: Int = 0,
)
