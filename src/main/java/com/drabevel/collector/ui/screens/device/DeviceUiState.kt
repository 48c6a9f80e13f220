/*
 * Snapshot of the device screen's state; every field defaults to empty or null until data is
 * loaded.
 */
package com.drabevel.collector.ui.screens.device

import com.drabevel.collector.data.collectors.DeviceState
import com.drabevel.collector.data.models.DeviceInfo

data class DeviceUiState(
    val info: DeviceInfo? = null,
    val details: List<Pair<String, String>> = emptyList(),
    val deviceState: DeviceState? = null
)
