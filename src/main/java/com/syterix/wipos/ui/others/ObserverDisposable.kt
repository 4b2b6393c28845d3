/*
 * Cleanup result for a DisposableEffect: when the effect leaves composition or restarts, dispose
 * removes the given observer from the owner's lifecycle.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
