/*
 * Cold flow of language tags: each collection collects the settings flow and emits every setting's
 * language through LanguageMapCollector, without filtering repeats.
 */
package com.syterix.wipos

import com.syterix.wipos.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguageFlow(private val upstream: Flow<AppSettings>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LanguageMapCollector<String>(collector))
    }
}
