/*
 * Handles the main permissions button. If every mandatory permission is granted, it continues
 * through onPermissionsGranted; otherwise it requests the first missing permission in the order
 * storage, phone, location, contacts. It makes one request per click, so the user presses again to
 * reach the next one. All flags are captured when the instance is built, so the caller must build
 * a new one after grants change.
 */
package com.drabevel.collector.ui.screens.permissions

internal class PermissionsRequestAction(
    private val allMandatoryGranted: Boolean,
    private val onPermissionsGranted: () -> Unit,
    private val isStorageGranted: Boolean,
    private val context: android.content.Context,
    private val legacyStoragePermissionsState: com.google.accompanist.permissions.MultiplePermissionsState,
    private val isPhoneGranted: Boolean,
    private val phoneStatePermissionState: com.google.accompanist.permissions.MultiplePermissionsState,
    private val isLocationGranted: Boolean,
    private val locationPermissionsState: com.google.accompanist.permissions.MultiplePermissionsState,
    private val isContactsGranted: Boolean,
    private val contactsPermissionState: com.google.accompanist.permissions.MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        if (allMandatoryGranted) {
            onPermissionsGranted()
        } else {
            if (!isStorageGranted) {
                // From API level 30, broad file access is a special grant made on a Settings
                // screen rather than through a runtime dialog, so the app's own page of that
                // screen is opened.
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
            } else if (!isPhoneGranted) {
                phoneStatePermissionState.launchMultiplePermissionRequest()
            } else if (!isLocationGranted) {
                locationPermissionsState.launchMultiplePermissionRequest()
            } else if (!isContactsGranted) {
                // If every individual flag is true but allMandatoryGranted is false, no branch
                // matches and the click does nothing.
                contactsPermissionState.launchMultiplePermissionRequest()
            }
        }
    }
}
