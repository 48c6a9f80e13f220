/*
 * Describes one app by package name, display name, category and whether it is installed.
 */
package com.drabevel.collector.data.models

data class InstalledApp(
    val packageName: String,
    val appName: String,
    val category: AppCategory,
    val isInstalled: Boolean
)
