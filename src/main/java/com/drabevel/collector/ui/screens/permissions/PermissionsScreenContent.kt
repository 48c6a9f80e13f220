/*
 * Draws the body of the permissions screen: a centred version label built from the build
 * timestamp, then a full-width button that runs the permission request flow. All inputs arrive
 * through the constructor. Each composition builds a fresh PermissionsRequestAction from them, so
 * the button acts on the grant flags passed in at that time. The caller owns the permission states
 * and the callback, and this class only passes them on.
 */
package com.drabevel.collector.ui.screens.permissions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color

internal class PermissionsScreenContent(
    private val textSecondary: Color,
    private val primaryColor: Color,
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
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Date reads BUILD_TIME_MS as milliseconds since the epoch, and the value is formatted
            // as day/month/year with 24-hour time in the device's default locale and time zone.
            // The formatter is rebuilt on every recomposition.
            val currentVersion = "Versión 1.5 (Build: ${
                java.text.SimpleDateFormat(
                    "dd/MM/yyyy HH:mm",
                    java.util.Locale.getDefault()
                ).format(java.util.Date(com.drabevel.collector.BuildConfig.BUILD_TIME_MS))
            })"
            // Centring works only because fillMaxWidth gives the text the whole column width,
            // since the column aligns its children to the start.
            androidx.compose.material3.Text(
                text = currentVersion,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),
                color = textSecondary,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                style = androidx.compose.material3.MaterialTheme.typography.labelSmall
            )
            // A click either moves past the screen or requests one missing permission, following
            // the order in PermissionsRequestAction.
            androidx.compose.material3.Button(
                onClick = PermissionsRequestAction(
                    allMandatoryGranted,
                    onPermissionsGranted,
                    isStorageGranted,
                    context,
                    legacyStoragePermissionsState,
                    isPhoneGranted,
                    phoneStatePermissionState,
                    isLocationGranted,
                    locationPermissionsState,
                    isContactsGranted,
                    contactsPermissionState
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = primaryColor
                )
            ) {
                // The label is fixed and does not change with grant state.
                androidx.compose.material3.Text(
                    text = "Permisos"
                )
            }
        }
    }
}
