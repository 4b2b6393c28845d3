/*
 * Recreates the activity whenever an emitted language tag differs from the tag it currently
 * applied, priming the locale cache with the new tag first.
 */
package com.syterix.wipos

import com.syterix.wipos.util.LocaleManager
import kotlinx.coroutines.flow.FlowCollector

class LanguageChangeCollector<T>(private val activity: MainActivity) : FlowCollector<String> {
    override suspend fun emit(lang: String) {
        // Only refresh when the language actually changed
        if (lang != activity.appliedLanguageTag) {
            LocaleManager.primeCache(activity, lang)
            activity.recreate()
        }
    }
}
