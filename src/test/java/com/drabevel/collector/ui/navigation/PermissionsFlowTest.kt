package com.drabevel.collector.ui.navigation

import android.Manifest
import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.drabevel.collector.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2 and 3: the permissions screen, from a start with nothing granted, and the usage guide. */
@RunWith(RobolectricTestRunner::class)
class PermissionsFlowTest {
    private companion object {
        const val OP_GET_USAGE_STATS = 43
        const val OP_MANAGE_EXTERNAL_STORAGE = 92
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val permisos get() = compose.onNode(hasText("Permisos") and hasClickAction())

    /** Settings pages and permission dialogs hand control back through onResume. */
    private fun grantAndReturn(vararg permissions: String) {
        shadowOf(compose.activity.application).grantPermissions(*permissions)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }

    /** All-files and usage access start refused (Robolectric allows every app op by default). */
    @Before
    fun refuseSpecialAccess() {
        val appOps = shadowOf(compose.activity.getSystemService(AppOpsManager::class.java))
        listOf(OP_MANAGE_EXTERNAL_STORAGE, OP_GET_USAGE_STATS).forEach {
            appOps.setMode(it, Process.myUid(), compose.activity.packageName, AppOpsManager.MODE_DEFAULT)
        }
        grantAndReturn()
    }

    @Test
    fun permisosAsksForEachMissingPermissionInOrderThenGoesHome() {
        val activity = shadowOf(compose.activity)
        permisos.performClick()
        val settings = activity.nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        assertEquals("package:com.drabevel.collector", settings.dataString)
        assertNull(activity.lastRequestedPermission)

        grantAndReturn(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        compose.onNode(hasText("Almacenamiento", substring = true)).assertIsOn()
        listOf(
            listOf(Manifest.permission.READ_PHONE_STATE),
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            listOf(Manifest.permission.READ_CONTACTS)
        ).forEach { group ->
            compose.onNodeWithText("Continuar").assertDoesNotExist()
            permisos.performClick()
            assertEquals(group, activity.lastRequestedPermission.requestedPermissions.toList())
            grantAndReturn(*group.toTypedArray())
        }

        permisos.performClick()
        compose.onNodeWithText("Scoring Collector").assertExists()
        // Permissions left the back stack with the move to Home.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(true, compose.activity.isFinishing)
    }

    @Test
    fun usageEntryOpensTheGuideWhoseButtonsOpenSettingsAndGoOn() {
        val usage = compose.onNode(hasText("Estadísticas de uso", substring = true))
        usage.assertIsOff().performScrollTo().performClick()
        compose.onNodeWithText("Ir a Configuración del Teléfono").performClick()
        val settings = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)
        assertEquals("package:com.drabevel.collector", settings.dataString)

        compose.onNodeWithText("Aceptar 5 puntos y continuar").performClick()
        permisos.assertExists()

        // Once usage access is granted in settings, the entry shows it on return and stays put.
        shadowOf(compose.activity.getSystemService(AppOpsManager::class.java)).setMode(
            OP_GET_USAGE_STATS, Process.myUid(), compose.activity.packageName, AppOpsManager.MODE_ALLOWED
        )
        grantAndReturn()
        usage.assertIsOn().performScrollTo().performClick()
        compose.onNodeWithText("Aceptar 5 puntos y continuar").assertDoesNotExist()
    }
}
