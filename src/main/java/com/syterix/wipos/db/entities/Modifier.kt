package com.syterix.wipos.db.entities

/**
 * Individual modifier option within a [ModifierGroup].
 *
 * @property groupId  id of the owning [ModifierGroup]
 * @property priceAdd amount added to the price when this option is chosen
 */
data class Modifier(
    val modifierId: Long = 0,
    val groupId: Long,

    val name: String,
    val priceAdd: Double = 0.0,
    val isActive: Boolean = true,

    val cloudId: String = java.util.UUID.randomUUID().toString(),
    val syncedToCloud: Int = 0
)
