package com.drabevel.collector.data.collectors

/**
 * Datos de estado del dispositivo.
 */
data class DeviceState(
    val batteryLevel: Int,
    val isCharging: Boolean,
    val totalStorageGb: Double,
    val freeStorageGb: Double,
    val uptimeHours: Long
)
