package com.syterix.wipos.viewmodel

import android.content.Context
import android.net.Uri
import com.syterix.wipos.util.ImportedInventory
import com.syterix.wipos.util.InventoryExcelHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Parse an XLSX file at [uri] and return the ImportedInventory on success.
 * Throws on any I/O or parse error.
 *
 * Guards against excessively large files before writing to cache.
 */
internal fun parseImportFile(context: Context, uri: Uri): ImportedInventory {
    // Best-effort pre-check — skip if no file descriptor is available
    val sizeBytes = context.contentResolver.openFileDescriptor(uri, "r")
        ?.use { it.statSize } ?: -1L
    // An unknown size (-1) passes this check. The limit is 10,485,760 bytes.
    if (sizeBytes > 10L * 1024 * 1024) {
        throw Exception("File is too large (max 10 MB). Please split your inventory into smaller files.")
    }
    val tmp = File(context.cacheDir, "import_tmp.xlsx")
    try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tmp).use { out -> input.copyTo(out) }
        } ?: throw Exception("Cannot open file")
        // The parser reads from a File, so the URI content is copied into the cache first.
        return InventoryExcelHelper.importFromExcel(tmp)
    } finally {
        // Runs even when copying or parsing throws, so no copy stays in the cache.
        tmp.delete()
    }
}
