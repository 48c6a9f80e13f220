/*
 * Click handler that launches the contacts permission request only while the grant flag captured
 * at construction is false; otherwise it does nothing.
 */
package com.drabevel.collector.ui.screens.permissions

internal class ContactsAction(
    private val isContactsGranted: Boolean,
    private val contactsPermissionState: com.google.accompanist.permissions.MultiplePermissionsState
) : () -> Unit {
    override fun invoke() {
        if (!isContactsGranted) {
            contactsPermissionState.launchMultiplePermissionRequest()
        }
    }
}
