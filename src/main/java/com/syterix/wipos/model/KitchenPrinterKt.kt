/*
 * Converts kitchen printer lists to and from a JSON array string, with one object per printer and
 * the same seven keys on both sides, so a list written by toJsonString reads back through
 * toKitchenPrinterList. When reading, missing keys take the data class's own defaults, and a
 * missing id gets a fresh random UUID.
 */
@file:JvmName("KitchenPrinterKt")

package com.syterix.wipos.model

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

fun List<KitchenPrinter>.toJsonString(): String = JSONArray().apply {
    forEach { p ->
        put(JSONObject().apply {
            put("id", p.id)
            put("name", p.name)
            put("type", p.type)
            put("address", p.address)
            put("port", p.port)
            put("printMode", p.printMode)
            // Categories are written as a nested JSON array of strings, kept in list order.
            put("categories", JSONArray().apply { p.categories.forEach { put(it) } })
        })
    }
}.toString()

/** Parse the JSON array, tolerant of unknown/missing fields. Empty on any parse error. */
fun String.toKitchenPrinterList(): List<KitchenPrinter> {
    // Any malformed input, such as a non-array string or a non-object element, makes the whole
    // result empty rather than partial.
    return try {
        val arr = JSONArray(this)
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A missing or non-array categories value yields an empty list.
            val cats = o.optJSONArray("categories")
            KitchenPrinter(
                id = o.optString("id", UUID.randomUUID().toString()),
                name = o.optString("name", ""),
                type = o.optString("type", "NETWORK"),
                address = o.optString("address", ""),
                port = o.optInt("port", 9100),
                printMode = o.optString("printMode", "ALL"),
                categories = if (cats == null) emptyList()
                             else (0 until cats.length()).map { idx -> cats.getString(idx) }
            )
        }
    } catch (e: Exception) { emptyList() }
}
