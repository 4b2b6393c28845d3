package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.util.CategoryImageHelper

/** Deletes a category's local photo file. */
internal suspend fun deleteCategoryImage(context: Context, categoryId: String) {
    // The file is found by category id alone; the name plays no part.
    CategoryImageHelper.deleteLocalImage(context, categoryId)
}
