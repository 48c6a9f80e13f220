/*
 * Click handler for the storage grant alone, and it does nothing once the captured flag is true.
 * From API level 30 it opens the Settings screen for all-files access scoped to this app, and
 * falls back to the general screen if that launch throws. On older versions it launches the
 * runtime storage permission request instead. This is the same logic as the storage branch of
 * PermissionsRequestAction.
 */
package com.drabevel.collector.ui.screens.permissions

internal class StorageAccessAction(
    private val isStorageGranted: Boolean,
    private val context: android.content.Context,
    private val legacyStoragePermissionsState: com.google.accompanist.permissions.MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        if (!isStorageGranted) {
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                try {
                    val intent =
                        android.content.Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = android.net.Uri.parse("package:" + context.packageName)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // Fall back to the general all-files access screen
                    val intent =
                        android.content.Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    context.startActivity(intent)
                }
            } else {
                legacyStoragePermissionsState.launchMultiplePermissionRequest()
            }
        }
    }
}
