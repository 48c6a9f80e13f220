package com.drabevel.collector.ui.screens.permissions

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Process
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.drabevel.collector.ui.screens.extractos.PrimaryColor
import com.drabevel.collector.ui.screens.extractos.Slate500
import com.drabevel.collector.ui.screens.extractos.Slate900
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/** From API 30, storage means all-files access to the primary shared storage, granted on a settings page. */
private fun hasAllFilesAccess() =
    Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())

private fun hasUsageStatsAccess(context: Context): Boolean {
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mode = if (Build.VERSION.SDK_INT >= 29) {
        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    } else {
        @Suppress("DEPRECATION")
        appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    }
    return mode == AppOpsManager.MODE_ALLOWED
}

@Composable
private fun PermissionRow(title: String, description: String, granted: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = granted, onValueChange = PermissionToggleListener(onToggle), role = Role.Switch)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = Slate900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(description, color = Slate500, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked = granted, onCheckedChange = null, colors = SwitchDefaults.colors(checkedTrackColor = PrimaryColor))
    }
}

/**
 * Pide los permisos que la evaluación necesita. Almacenamiento, teléfono, ubicación y contactos son
 * obligatorios; el acceso de uso es opcional y lleva a su guía.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PermissionsScreen(
    onPermissionsGranted: () -> Unit,
    onNavigateToUsagePermissionGuide: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val legacyStoragePermissionsState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )
    val phoneStatePermissionState = rememberMultiplePermissionsState(listOf(Manifest.permission.READ_PHONE_STATE))
    val locationPermissionsState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    )
    val contactsPermissionState = rememberMultiplePermissionsState(listOf(Manifest.permission.READ_CONTACTS))
    val allFilesAccess = remember { mutableStateOf(hasAllFilesAccess()) }
    val usageStatsGranted = remember { mutableStateOf(hasUsageStatsAccess(context)) }

    // All-files and usage access are granted on settings pages, so both are read again on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                allFilesAccess.value = hasAllFilesAccess()
                usageStatsGranted.value = hasUsageStatsAccess(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    val isStorageGranted =
        if (Build.VERSION.SDK_INT >= 30) allFilesAccess.value else legacyStoragePermissionsState.allPermissionsGranted
    val isPhoneGranted = phoneStatePermissionState.allPermissionsGranted
    // Approximate location is enough.
    val isLocationGranted = locationPermissionsState.permissions.any { it.status.isGranted }
    val isContactsGranted = contactsPermissionState.allPermissionsGranted
    val allMandatoryGranted = isStorageGranted && isPhoneGranted && isLocationGranted && isContactsGranted
    // Usage access only adds points to the score; it never holds the user back.
    val isUsageStatsOptional = true

    Scaffold(
        topBar = { TopAppBar(title = { PermissionsScreenTitle(PrimaryColor)() }) },
        bottomBar = {
            PermissionsScreenContent(
                Slate500,
                PrimaryColor,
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
            )()
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                "Para evaluar el perfil crediticio la app necesita estos permisos:",
                color = Slate500,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 12.dp)
            )
            PermissionRow(
                "Almacenamiento", "Leer los extractos PDF y Excel de Descargas", isStorageGranted,
                StorageAccessAction(isStorageGranted, context, legacyStoragePermissionsState)
            )
            PermissionRow(
                "Teléfono", "Validar el SIM y el operador del dispositivo", isPhoneGranted,
                PhoneStateAction(isPhoneGranted, phoneStatePermissionState)
            )
            PermissionRow(
                "Ubicación", "Verificar la ciudad del solicitante", isLocationGranted,
                LocationAction(isLocationGranted, locationPermissionsState)
            )
            PermissionRow(
                "Contactos", "Medir la red de contactos del solicitante", isContactsGranted,
                ContactsAction(isContactsGranted, contactsPermissionState)
            )
            PermissionRow(
                "Estadísticas de uso (opcional)", "Uso de las apps financieras (sin él, 5 puntos menos)", usageStatsGranted.value,
                UsageStatsAction(isUsageStatsOptional, onNavigateToUsagePermissionGuide, context, usageStatsGranted)
            )
            if (allMandatoryGranted) {
                Button(
                    onClick = onPermissionsGranted,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryColor),
                    content = PermissionsComposables.continueButtonContent
                )
            }
        }
    }
}
