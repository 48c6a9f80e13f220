package com.drabevel.collector.data.models

/**
 * Información básica del dispositivo; carrier es null sin operadora.
 */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val androidVersion: Int,
    val carrier: String?,
    val hasSimCard: Boolean,
    val estimatedValue: DeviceValueTier
)

enum class DeviceValueTier(val description: String) {
    HIGH("Gama alta"),
    MEDIUM("Gama media"),
    LOW("Gama baja")
}
