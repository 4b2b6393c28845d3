/*
 * Maps each category id to one .webp file in a private folder that is created on demand, so save
 * and delete always act on the same path.
 */
package com.syterix.wipos.util

import android.content.Context
import java.io.File

/**
 * Local cache for category images, stored as `.webp` files in private app storage.
 */
object CategoryImageHelper {

    fun getLocalImageFile(context: Context, categoryId: String): File {
        val dir = File(context.filesDir, "category_images")
        if (!dir.exists()) dir.mkdirs()
        // Turns a slash into an underscore so the id cannot point into a subfolder: "a/b" becomes
        // "a_b.webp".
        val safeId = categoryId.replace('/', '_')
        return File(dir, "$safeId.webp")
    }

    fun saveLocalImage(context: Context, categoryId: String, bytes: ByteArray) {
        getLocalImageFile(context, categoryId).writeBytes(bytes)
    }

    fun deleteLocalImage(context: Context, categoryId: String) {
        getLocalImageFile(context, categoryId).delete()
    }
}
