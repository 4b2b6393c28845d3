package com.syterix.wipos.supabase

import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.util.AppLogger
import java.net.URLEncoder

// Pushes all variants of one product, scoped by barcode. Replaces
// (delete-then-reinsert) so removed variants disappear from the server too.
// Failures are logged and swallowed.
internal class PushVariantsBlock(
    private val barcode: String,
    private val variants: List<ProductVariant>
) {
    suspend operator fun invoke() {
        // Without credentials this returns silently and nothing is logged.
        val (token, bizId) = SupabaseSync.creds() ?: return
        try {
            // The barcode goes into a PostgREST filter string, so it is encoded.
            val encodedBarcode = URLEncoder.encode(barcode, "UTF-8")
            // Only the filter uses the encoded barcode; the JSON rows get the raw one. For
            // example, "A B" becomes "A+B" in the filter.
            SupabaseSync.deleteWhere(
                table = "product_variants",
                whereClause = "business_id=eq.$bizId&barcode=eq.$encodedBarcode",
                token = token
            )
            // The delete runs even when the list is empty, so pushing no variants removes all of
            // them for this barcode.
            if (variants.isNotEmpty()) {
                SupabaseSync.insert(
                    table = "product_variants",
                    token = token,
                    data = SupabaseSync.buildVariantsJson(bizId, barcode, variants)
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "pushVariants failed: ${e.message}")
        }
    }
}
