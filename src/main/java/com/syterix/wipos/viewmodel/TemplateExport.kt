/*
 * Writes the inventory Excel template to a content URI.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import android.net.Uri
import com.syterix.wipos.util.InventoryExcelHelper

internal suspend fun writeTemplate(context: Context, uri: Uri) {
    val out = context.contentResolver.openOutputStream(uri)
        ?: throw Exception("Cannot open file for writing")
    // use closes the stream even if the export throws.
    out.use { InventoryExcelHelper.exportTemplate(it) }
}
