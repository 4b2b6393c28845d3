package com.syterix.wipos.util

import android.content.Context
import java.io.File

/**
 * Photos live in numbered slots, stored as photo_0 through photo_4 with no extension.
 */
object CustomerDisplayPhotoHelper {

    const val MAX_PHOTOS = 5
    /**
     * 2 MiB, or 2,097,152 bytes. A photo of exactly this size is accepted.
     */
    const val MAX_PHOTO_BYTES = 2 * 1024 * 1024L

    private fun dir(context: Context): File =
        File(context.filesDir, "customer_display_photos").also { if (!it.exists()) it.mkdirs() }

    private fun photoFile(context: Context, slot: Int): File =
        File(dir(context), "photo_$slot")

    /**
     * Scans slots in order and skips empty ones.
     */
    fun listPhotos(context: Context): List<File> =
        (0 until MAX_PHOTOS).map { photoFile(context, it) }.filter { it.exists() }

    /**
     * Writes the photo to the given slot, overwriting any existing file for that slot.
     * Returns false if the bytes exceed the photo-size cap.
     */
    fun savePhoto(context: Context, slot: Int, bytes: ByteArray): Boolean {
        if (bytes.size > MAX_PHOTO_BYTES) return false
        photoFile(context, slot).writeBytes(bytes)
        return true
    }

    fun deletePhoto(context: Context, slot: Int) {
        photoFile(context, slot).delete()
    }
}
