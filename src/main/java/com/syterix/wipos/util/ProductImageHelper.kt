/*
 * Stores product pictures as small WebP files in app-private storage, one file per barcode.
 * Callers read bytes from a picked URI, shrink and compress them with compressToWebP, then write
 * the result under the barcode with saveLocalImage. getLocalImageFile gives the one path that save
 * and delete share, and it creates the product_images folder on each call. The read and compress
 * steps return null on failure instead of throwing.
 */
package com.syterix.wipos.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File

object ProductImageHelper {

    fun getLocalImageFile(context: Context, barcode: String): File {
        val dir = File(context.filesDir, "product_images").also { it.mkdirs() }
        // Slashes become underscores, so a barcode such as A/1 stays a single file name, A_1.webp,
        // rather than a subfolder path.
        return File(dir, "${barcode.replace('/', '_')}.webp")
    }

    /** Read raw bytes from a content/file URI. */
    fun readUriBytes(context: Context, uri: Uri): ByteArray? = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (_: Exception) { null }

    /** Resize to 128×128 and compress to WebP @65%. */
    fun compressToWebP(raw: ByteArray): ByteArray? = try {
        val original = BitmapFactory.decodeByteArray(raw, 0, raw.size) ?: return null
        // The aspect ratio is not kept, so any picture is stretched or squeezed to a square.
        val scaled = Bitmap.createScaledBitmap(original, 128, 128, true)
        val out = ByteArrayOutputStream()
        val fmt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            Bitmap.CompressFormat.WEBP_LOSSY
        else
            @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
        scaled.compress(fmt, 65, out)
        out.toByteArray()
    } catch (_: Exception) { null }

    fun saveLocalImage(context: Context, barcode: String, bytes: ByteArray) {
        getLocalImageFile(context, barcode).writeBytes(bytes)
    }

    fun deleteLocalImage(context: Context, barcode: String) {
        getLocalImageFile(context, barcode).delete()
    }
}
