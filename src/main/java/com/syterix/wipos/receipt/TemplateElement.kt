package com.syterix.wipos.receipt

import java.util.UUID

/** One placed element on the canvas. [xFraction] positions it horizontally. */
data class TemplateElement(
    val id: String = UUID.randomUUID().toString(),
    val field: ReceiptFieldType,
    val anchor: ElementAnchor = field.defaultAnchor,
    val xFraction: Float = defaultXFor(anchor),
    val bold: Boolean = field.defaultBold,
    val large: Boolean = false,
    val visible: Boolean = true,
    /** Optional free-form text. */
    val text: String? = null
)
