/*
 * Turns a catalog snapshot into text and back, either as plain JSON or as a compact string. Both
 * directions share one Json configuration. Encoding writes the UTF-8 JSON bytes through a
 * best-compression deflater, then Base64-encodes the result. Decoding runs the same steps in
 * reverse: Base64 decode, inflate, then parse.
 */
package com.syterix.wipos.model

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.Role

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlin.io.use
import kotlin.text.Charsets

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Serializable slice of the POS data model: products, employees, packages,
 * charge groups, customers and settings.
 *
 * [posSettingsJson] and [barcodeSettingsJson] carry serialized settings as
 * raw JSON strings.
 *
 * The compact form is the JSON dump, deflated and Base64-encoded
 * (see [toGzipBase64]).
 */
@Serializable
data class CatalogSnapshot(
    val products: List<Product> = emptyList(),
    val variants: List<ProductVariant> = emptyList(),
    val categories: List<Category> = emptyList(),
    val packages: List<PackageBundle> = emptyList(),
    val packageOptions: List<PackageOption> = emptyList(),
    val packageOptionItems: List<PackageOptionItem> = emptyList(),
    val chargeGroups: List<AdditionalChargeGroup> = emptyList(),
    val charges: List<AdditionalCharge> = emptyList(),
    val productChargeLinks: List<ProductAdditionalChargeGroup> = emptyList(),
    val employees: List<Employee> = emptyList(),
    val roles: List<Role> = emptyList(),
    val customers: List<Customer> = emptyList(),
    val posSettingsJson: String = "{}",
    val barcodeSettingsJson: String = "{}"
) {
    fun toJson(): String = JSON.encodeToString(serializer(), this)

    /** Compact form: deflated JSON, Base64-encoded. */
    fun toGzipBase64(): String = deflateToBase64(toJson())

    companion object {
        // With encodeDefaults, unchanged fields are still written, so empty lists and "{}"
        // settings appear in the output. With ignoreUnknownKeys, input that carries extra fields
        // still parses.
        private val JSON = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        // Any field missing from the input takes its default value. Malformed JSON throws a
        // SerializationException.
        fun fromJson(raw: String): CatalogSnapshot =
            JSON.decodeFromString(serializer(), raw)

        // Invalid Base64 throws IllegalArgumentException, and corrupt compressed data fails while
        // it is being read.
        fun fromGzipBase64(raw: String): CatalogSnapshot =
            fromJson(inflateFromBase64(raw))

        private fun deflateToBase64(s: String): String {
            val bos = ByteArrayOutputStream()
            val deflater = Deflater(Deflater.BEST_COMPRESSION)
            try {
                // Closing the stream through use finishes deflation and flushes the last
                // compressed bytes into bos. Reading bos before that would give truncated data.
                DeflaterOutputStream(bos, deflater).use { it.write(s.toByteArray(Charsets.UTF_8)) }
            } finally {
                // The stream does not end a Deflater that it was given, so end() is called here to
                // release its native memory.
                deflater.end()
            }
            return Base64.getEncoder().encodeToString(bos.toByteArray())
        }

        private fun inflateFromBase64(s: String): String {
            val bytes = Base64.getDecoder().decode(s)
            // A default Inflater expects the zlib-wrapped format that a default Deflater writes.
            val inflater = Inflater()
            return try {
                InflaterInputStream(ByteArrayInputStream(bytes), inflater)
                    .use { it.readBytes().toString(Charsets.UTF_8) }
            } finally {
                // Frees the inflater's native memory, whether or not decoding succeeded.
                inflater.end()
            }
        }
    }
}
