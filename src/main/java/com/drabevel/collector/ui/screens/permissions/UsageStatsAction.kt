/*
 * Click handler for usage access. It reads usageStatsGranted when clicked, so unlike the captured
 * Boolean flags elsewhere, it sees the latest value. When access is not yet granted, an optional
 * setup goes to the in-app guide, while a required one opens the usage access Settings screen for
 * this app.
 */
package com.drabevel.collector.ui.screens.permissions

internal class UsageStatsAction(
    private val isUsageStatsOptional: Boolean,
    private val onNavigateToUsageGuide: () -> Unit,
    private val context: android.content.Context,
    private val usageStatsGranted: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!usageStatsGranted.value) {
            if (isUsageStatsOptional) {
                onNavigateToUsageGuide()
            } else {
                // Usage access is granted on a Settings screen, with no runtime dialog, so the
                // only way to request it is to launch that screen.
                try {
                    val intent =
                        android.content.Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    intent.data = android.net.Uri.parse("package:" + context.packageName)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // Retry without the package-specific data
                    context.startActivity(android.content.Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS))
                }
            }
        }
    }
}
