/*
 * Writes category image bytes to local storage under the category id, using CategoryImageHelper.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.util.CategoryImageHelper

/** Saves a category image file locally. */
internal suspend fun saveCategoryImageLocal(context: Context, categoryId: String, bytes: ByteArray) {
    CategoryImageHelper.saveLocalImage(context, categoryId, bytes)
}
