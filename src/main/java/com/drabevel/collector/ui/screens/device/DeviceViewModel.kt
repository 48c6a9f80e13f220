/*
 * Gathers device information from two collectors and publishes it as a read-only StateFlow of
 * DeviceUiState. Loading starts on construction, runs in viewModelScope and replaces the whole
 * state in a single assignment once all three results are in.
 */
package com.drabevel.collector.ui.screens.device

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.drabevel.collector.data.collectors.DeviceInfoCollector
import com.drabevel.collector.data.collectors.DeviceStateCollector

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeviceViewModel(application: Application) : AndroidViewModel(application) {

    private val deviceCollector = DeviceInfoCollector(application)
    private val deviceStateCollector = DeviceStateCollector(application)

    private val _uiState = MutableStateFlow(DeviceUiState())
    val uiState: StateFlow<DeviceUiState> = _uiState.asStateFlow()

    init {
        loadDeviceInfo()
    }

    fun loadDeviceInfo() {
        viewModelScope.launch {
            val info = deviceCollector.collectDeviceInfo()
            val details = deviceCollector.getDetailedInfo()
            val deviceState = deviceStateCollector.collectDeviceState()

            // Because of the single assignment, observers never see a partly filled state; until
            // it runs they see the empty default.
            _uiState.value = DeviceUiState(
                info = info,
                details = details.toList(),
                deviceState = deviceState
            )
        }
    }
}
