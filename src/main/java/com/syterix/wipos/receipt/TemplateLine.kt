package com.syterix.wipos.receipt

import java.util.UUID

/** A physical line on the receipt holding its elements. */
data class TemplateLine(
    val id: String = UUID.randomUUID().toString(),
    val elements: List<TemplateElement>
)
