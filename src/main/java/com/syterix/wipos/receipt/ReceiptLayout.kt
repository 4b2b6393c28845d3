package com.syterix.wipos.receipt

import com.syterix.wipos.model.ReceiptTemplate
import org.json.JSONArray
import org.json.JSONObject

/**
 * Receipt layout: a vertical stack of lines, each holding positioned elements.
 * Persisted as JSON with a schema version.
 */
data class ReceiptLayout(
    val documentKind: DocumentKind,
    val lines: List<TemplateLine>
) {
    fun toJsonString(): String {
        val linesArr = JSONArray()
        lines.forEach { line ->
            val elArr = JSONArray()
            line.elements.forEach { el ->
                elArr.put(JSONObject().apply {
                    put("id", el.id)
                    put("field", el.field.name)
                    put("anchor", el.anchor.name)
                    put("x", el.xFraction)
                    put("bold", el.bold)
                    put("large", el.large)
                    put("visible", el.visible)
                    // Null text is left out, and the parser reads an absent key back as null.
                    el.text?.let { put("text", it) }
                })
            }
            linesArr.put(JSONObject().apply {
                put("id", line.id)
                put("elements", elArr)
            })
        }
        return JSONObject().apply {
            put("version", CURRENT_VERSION)
            put("documentKind", documentKind.name)
            put("lines", linesArr)
        }.toString()
    }

    companion object {
        /** Schema version written by [toJsonString]. */
        const val CURRENT_VERSION = 2

        /**
         * Deserialize with version gate: older version, no usable lines or parse error -> [fallback].
         * Only the fallback (defaults or a legacy migration) gets an ORDER NUMBER added; a stored
         * layout is taken as saved, so an order number the user removed stays removed.
         */
        fun fromJsonString(json: String, fallback: ReceiptLayout): ReceiptLayout =
            parseJsonString(json, fallback.withOrderNumber())

        private fun parseJsonString(json: String, fallback: ReceiptLayout): ReceiptLayout {
            return try {
                val obj = JSONObject(json)
                // A missing version reads as 0, so unversioned or version-1 JSON returns the
                // fallback; any version of 2 or above is parsed with this schema.
                if (obj.optInt("version", 0) >= 2) {
                    val kind = DocumentKind.valueOf(obj.getString("documentKind"))
                    val linesArr = obj.getJSONArray("lines")
                    val parsedLines = (0 until linesArr.length()).mapNotNull { i ->
                        val lo = linesArr.getJSONObject(i)
                        val elArr = lo.getJSONArray("elements")
                        val elements = (0 until elArr.length()).mapNotNull { j ->
                            val eo = elArr.getJSONObject(j)
                            // An unknown field name drops only that element, so one stale entry
                            // does not discard the whole layout.
                            val field = runCatching { ReceiptFieldType.valueOf(eo.getString("field")) }.getOrNull()
                                ?: return@mapNotNull null
                            val anchor = runCatching { ElementAnchor.valueOf(eo.getString("anchor")) }.getOrNull()
                                ?: field.defaultAnchor
                            // A missing id gets a new random UUID on every parse, so it differs
                            // between loads.
                            TemplateElement(
                                id = eo.optString("id", java.util.UUID.randomUUID().toString()),
                                field = field,
                                anchor = anchor,
                                xFraction = eo.optDouble("x", defaultXFor(anchor).toDouble()).toFloat(),
                                bold = eo.optBoolean("bold", field.defaultBold),
                                large = eo.optBoolean("large", false),
                                visible = eo.optBoolean("visible", true),
                                text = if (eo.has("text")) eo.optString("text") else null
                            )
                        }
                        // Lines left with no elements after dropping are omitted, not kept empty.
                        if (elements.isEmpty()) null else TemplateLine(
                            id = lo.optString("id", java.util.UUID.randomUUID().toString()),
                            elements = elements
                        )
                    }
                    // If every line was dropped, the fallback is returned, never a layout with no
                    // lines.
                    if (parsedLines.isNotEmpty()) ReceiptLayout(kind, parsedLines) else fallback
                } else {
                    fallback
                }
            } catch (e: Exception) {
                // An unknown documentKind or a missing "lines" or "elements" key throws and lands
                // here, replacing the whole layout with the fallback.
                fallback
            }
        }

        val defaultReceipt: ReceiptLayout by lazy {
            // Only this default applies withOrderNumber itself; fromJsonString applies it to its
            // fallback.
            LegacyLayoutMigration.convert(ReceiptTemplate.defaultReceipt.blocks, DocumentKind.RECEIPT)
                .withOrderNumber()
        }

        val defaultFnbBill: ReceiptLayout by lazy {
            LegacyLayoutMigration.convert(ReceiptTemplate.defaultFnbBill.blocks, DocumentKind.FNB_BILL)
        }

        val defaultKitchenChit: ReceiptLayout by lazy {
            LegacyLayoutMigration.convert(ReceiptTemplate.defaultKitchenChit.blocks, DocumentKind.KITCHEN_CHIT)
        }

        /** Blank layouts holding only the item list. */
        val blankReceipt: ReceiptLayout by lazy {
            ReceiptLayout(
                DocumentKind.RECEIPT,
                listOf(TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.RECEIPT_ITEMS))))
            )
        }

        val blankFnbBill: ReceiptLayout by lazy {
            ReceiptLayout(
                DocumentKind.FNB_BILL,
                listOf(TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.FNB_ITEMS))))
            )
        }

        val blankKitchenChit: ReceiptLayout by lazy {
            ReceiptLayout(
                DocumentKind.KITCHEN_CHIT,
                listOf(TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.KITCHEN_ITEMS))))
            )
        }
    }
}


/** Default x (character-grid fraction) for an element with the given [anchor]. */
fun defaultXFor(anchor: ElementAnchor): Float = when (anchor) {
    ElementAnchor.START -> 0f
    ElementAnchor.CENTER -> 0.5f
    ElementAnchor.END -> 1f
}

/**
 * Copies [this] receipt layout with an ORDER NUMBER element inserted on its own
 * line directly after the last line carrying an INVOICE NUMBER, TABLE OR ORDER
 * NO or DATE TIME element, else before the first items-block line, else first.
 * No-op for non-receipt documents and when the layout already contains an
 * ORDER NUMBER element.
 */
fun ReceiptLayout.withOrderNumber(): ReceiptLayout {
    if (documentKind != DocumentKind.RECEIPT) return this
    val hasOrderNumber = lines.any { line ->
        line.elements.any { it.field == ReceiptFieldType.ORDER_NUMBER }
    }
    if (hasOrderNumber) return this
    val identity = setOf(
        ReceiptFieldType.INVOICE_NUMBER,
        ReceiptFieldType.TABLE_OR_ORDER_NO,
        ReceiptFieldType.DATE_TIME,
    )
    val afterIdentity = lines.indexOfLast { line ->
        line.elements.any { it.field in identity }
    }
    val at = if (afterIdentity < 0) {
        val firstItems = lines.indexOfFirst { line ->
            line.elements.any { it.field.kind == FieldKind.ITEMS_BLOCK }
        }
        // With neither identity nor items lines, the order number becomes the first line.
        if (firstItems < 0) 0 else firstItems
    } else {
        afterIdentity + 1
    }.coerceIn(0, lines.size)
    val newLine = TemplateLine(elements = listOf(TemplateElement(field = ReceiptFieldType.ORDER_NUMBER)))
    return copy(lines = lines.toMutableList().apply { add(at, newLine) })
}
