/*
 * Click handler that launches the location permission request only while the grant flag captured
 * at construction is false; otherwise it does nothing.
 */
package com.drabevel.collector.ui.screens.permissions

internal class LocationAction(
    private val isLocationGranted: Boolean,
    private val locationPermissionsState: com.google.accompanist.permissions.MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        if (!isLocationGranted) {
            locationPermissionsState.launchMultiplePermissionRequest()
        }
    }
}
