package com.syterix.wipos.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app's language setting to a Context. The setting lives in DataStore, which can't be
 * read synchronously in attachBaseContext, so the tag is mirrored in a small SharedPreferences
 * cache that [primeCache] writes whenever the setting changes.
 */
object LocaleManager {

    private const val PREFS = "wipos_locale"
    private const val K_TAG = "language_tag"

    /** The language tag last primed, or "en" (the settings default) before any. */
    fun cachedTag(ctx: Context): String =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(K_TAG, null) ?: "en"

    /** Stores [tag] so the next [cachedTag] (e.g. after recreate()) sees it. */
    fun primeCache(ctx: Context, tag: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(K_TAG, tag).commit()
    }

    /** A Context whose resources resolve strings in [tag]'s locale. */
    fun wrap(ctx: Context, tag: String): Context {
        val config = Configuration(ctx.resources.configuration)
        config.setLocale(Locale.forLanguageTag(tag))
        return ctx.createConfigurationContext(config)
    }
}
