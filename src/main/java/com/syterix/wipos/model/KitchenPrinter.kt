package com.syterix.wipos.model

import java.util.UUID

/** A kitchen printer destination with the item categories assigned to it. */
data class KitchenPrinter(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val type: String = "NETWORK",
    val address: String = "",
    val port: Int = 9100,
    val printMode: String = "ALL",
    val categories: List<String> = emptyList()
)
