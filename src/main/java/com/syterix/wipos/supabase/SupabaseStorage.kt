package com.syterix.wipos.supabase

import com.syterix.wipos.util.AppLogger
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Product and category images in cloud storage, one object per business and key
 * (`<bucket>/<business id>/<key>.webp`). An upload answers the object's public URL, which the
 * caller stores in image_url; a download writes any stored URL to a local file.
 */
object SupabaseStorage {

    private const val STORAGE_URL = "https://project.supabase.example/storage/v1/object"
    private const val PRODUCT_BUCKET = "product-images"
    private const val CATEGORY_BUCKET = "category-images"
    private val WEBP = "image/webp".toMediaType()

    suspend fun uploadProductImage(biz: String, barcode: String, bytes: ByteArray, token: String): String? =
        upload(PRODUCT_BUCKET, biz, barcode, bytes, token)

    suspend fun uploadCategoryImage(biz: String, categoryId: String, bytes: ByteArray, token: String): String? =
        upload(CATEGORY_BUCKET, biz, categoryId, bytes, token)

    suspend fun downloadProductImage(url: String, localFile: File): Boolean = withContext(Dispatchers.IO) {
        download(url, localFile)
    }

    /** Blocking: call it off the main thread. */
    fun downloadCategoryImage(url: String, localFile: File): Boolean = download(url, localFile)

    private suspend fun upload(bucket: String, biz: String, key: String, bytes: ByteArray, token: String): String? =
        withContext(Dispatchers.IO) {
            // Keys are free text (barcodes): encoded as one path segment.
            val path = "$bucket/${enc(biz)}/${enc(key)}.webp"
            try {
                val req = Request.Builder().url("$STORAGE_URL/$path")
                    .addHeader("apikey", SupabaseAuth.ANON_KEY)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("x-upsert", "true")
                    .post(bytes.toRequestBody(WEBP))
                    .build()
                SupabaseAuth.http.newCall(req).execute().use { resp ->
                    if (resp.isSuccessful) "$STORAGE_URL/public/$path"
                    else null.also { AppLogger.w("SupabaseStorage", "upload $path failed (${resp.code}): ${resp.body?.string()}") }
                }
            } catch (e: Exception) {
                AppLogger.w("SupabaseStorage", "upload $path failed: ${e.message}")
                null
            }
        }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    private fun download(url: String, localFile: File): Boolean = try {
        val req = Request.Builder().url(url).addHeader("apikey", SupabaseAuth.ANON_KEY).build()
        SupabaseAuth.http.newCall(req).execute().use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) return@use false
            // Written beside the target first, so a broken transfer never leaves half an image.
            val tmp = File(localFile.parentFile, localFile.name + ".part")
            body.byteStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
            tmp.renameTo(localFile)
        }
    } catch (e: Exception) {
        AppLogger.w("SupabaseStorage", "download $url failed: ${e.message}")
        false
    }
}
