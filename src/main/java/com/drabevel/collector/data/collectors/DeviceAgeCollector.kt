package com.drabevel.collector.data.collectors

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Antigüedad de uso del dispositivo y de las apps financieras instaladas.
 */
class DeviceAgeCollector(private val context: Context) {

    data class AppAgeInfo(
        val packageName: String,
        val appName: String,
        val installedDaysAgo: Long
    )

    data class DeviceAgeInfo(
        val estimatedFirstUseDays: Long?,
        val financialAppsAge: List<AppAgeInfo>
    )

    /**
     * El primer uso se estima por la app de usuario instalada hace más tiempo; null si no hay ninguna.
     */
    fun collectDeviceAgeInfo(): DeviceAgeInfo {
        val packageManager = context.packageManager
        val now = System.currentTimeMillis()
        val firstInstall = packageManager.getInstalledPackages(0)
            .filter { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM == 0 && it.firstInstallTime > 0 }
            .minOfOrNull { it.firstInstallTime }
        val appsAge = InstalledAppsCollector(context).getOnlyInstalled().map { app ->
            val installedAt = packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
            AppAgeInfo(app.packageName, app.appName, (now - installedAt) / DAY_MS)
        }
        return DeviceAgeInfo(firstInstall?.let { (now - it) / DAY_MS }, appsAge)
    }

    companion object {
        private const val DAY_MS = 24L * 60 * 60 * 1000
    }
}
