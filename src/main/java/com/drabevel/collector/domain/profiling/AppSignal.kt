/*
 * Read-only record of one app signal: its identity, category, days since install and a confidence
 * label.
 */
package com.drabevel.collector.domain.profiling

import com.drabevel.collector.data.models.AppCategory

data class AppSignal(
    val appName: String,
    val packageName: String,
    val category: AppCategory,
    val installedDaysAgo: Long,
    val appConfidence: String,
)
