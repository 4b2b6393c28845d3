package com.syterix.wipos.db.entities

/**
 * A group of modifier options; individual options are in [Modifier].
 *
 * @property maxSelect how many options may be selected, 1 by default
 */
data class ModifierGroup(
    val groupId: Long = 0,

    val name: String,
    val required: Boolean = false,
    val maxSelect: Int = 1,

    val cloudId: String = java.util.UUID.randomUUID().toString(),
    val syncedToCloud: Int = 0
)
