/*
 * Adapts a Boolean toggle callback to a no-argument one; the new state is ignored, so any change,
 * on or off, calls onToggle.
 */
package com.drabevel.collector.ui.screens.permissions

internal class PermissionToggleListener(
    private val onToggle: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onToggle()
    }
}
