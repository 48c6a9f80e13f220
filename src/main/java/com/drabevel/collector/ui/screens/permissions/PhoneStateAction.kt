/*
 * Click handler that launches the phone-state permission request only while the grant flag
 * captured at construction is false; otherwise it does nothing.
 */
package com.drabevel.collector.ui.screens.permissions

internal class PhoneStateAction(
    private val isPhoneGranted: Boolean,
    private val phoneStatePermissionState: com.google.accompanist.permissions.MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        if (!isPhoneGranted) {
            phoneStatePermissionState.launchMultiplePermissionRequest()
        }
    }
}
