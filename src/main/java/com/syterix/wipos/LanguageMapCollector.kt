package com.syterix.wipos

import com.syterix.wipos.model.AppSettings
import kotlinx.coroutines.flow.FlowCollector

// Maps each settings emission to its language tag and forwards it downstream
class LanguageMapCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<AppSettings> {
    /**
     * Each settings emission forwards its language whether or not it changed.
     */
    override suspend fun emit(value: AppSettings) {
        downstream.emit(value.language)
    }
}
