/*
 * Returns an edit block that wipes every stored preference key.
 */
package com.syterix.wipos.repository

import androidx.datastore.preferences.core.MutablePreferences

fun clearAll(): suspend (MutablePreferences) -> Unit = { it.clear() }
