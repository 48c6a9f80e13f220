/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition or restarts,
 * dispose detaches the given observer from the owner's lifecycle so it stops getting events.
 */
package com.drabevel.collector.ui.screens.permissions

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
