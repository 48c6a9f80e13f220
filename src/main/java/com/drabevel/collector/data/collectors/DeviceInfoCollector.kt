package com.drabevel.collector.data.collectors

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.drabevel.collector.data.models.DeviceInfo
import com.drabevel.collector.data.models.DeviceValueTier

/**
 * Recolector de información del dispositivo.
 */
class DeviceInfoCollector(private val context: Context) {

    /**
     * Recoge información del dispositivo.
     */
    fun collectDeviceInfo(): DeviceInfo {
        return DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidVersion = Build.VERSION.SDK_INT,
            carrier = getCarrier(),
            hasSimCard = hasSimCard(),
            estimatedValue = estimateDeviceValue()
        )
    }

    /**
     * Obtiene el nombre de la operadora.
     */
    private fun getCarrier(): String? {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Blank operator names become null, so callers see one "not available" value instead
            // of an empty string.
            telephonyManager.networkOperatorName?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            // A missing telephony service makes the cast throw, and any exception yields null.
            null
        }
    }

    /**
     * Verifica si hay SIM card.
     */
    private fun hasSimCard(): Boolean {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Only SIM_STATE_READY counts, so an absent, locked or not-ready SIM reports false.
            telephonyManager.simState == TelephonyManager.SIM_STATE_READY
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Estima el valor/gama del dispositivo.
     */
    fun estimateDeviceValue(): DeviceValueTier {
        // Lowercasing makes matching case-insensitive, so every entry in the brand and model sets
        // must be lowercase.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()
        val androidVersion = Build.VERSION.SDK_INT

        // Alta gama
        if (manufacturer in HIGH_END_BRANDS) {
            // Substring match, so "pixel 7 pro" matches "pixel". The brand itself is matched by
            // exact equality only.
            if (HIGH_END_MODELS.any { model.contains(it) }) {
                return DeviceValueTier.HIGH
            }
            // A listed high-end brand is never rated below MEDIUM; API 31 or newer lifts it to
            // HIGH even with no matching model.
            if (androidVersion >= Build.VERSION_CODES.S) {
                return DeviceValueTier.HIGH
            }
            return DeviceValueTier.MEDIUM
        }

        // Media gama
        if (manufacturer in MID_RANGE_BRANDS) {
            return if (androidVersion >= Build.VERSION_CODES.R) DeviceValueTier.MEDIUM else DeviceValueTier.LOW
        }

        // Otros (generalmente gama baja económica)
        val chineseBrands = setOf("xiaomi", "redmi", "realme", "oppo", "vivo")
        if (manufacturer in chineseBrands) {
            return when {
                // For these brands API 31+ gives MEDIUM, and every older version gives LOW, since
                // both remaining branches return LOW.
                androidVersion >= Build.VERSION_CODES.S -> DeviceValueTier.MEDIUM
                androidVersion >= Build.VERSION_CODES.P -> DeviceValueTier.LOW
                else -> DeviceValueTier.LOW
            }
        }

        // Sin reconocer
        return when {
            androidVersion >= Build.VERSION_CODES.S -> DeviceValueTier.MEDIUM
            androidVersion >= Build.VERSION_CODES.P -> DeviceValueTier.LOW
            else -> DeviceValueTier.LOW
        }
    }

    /**
     * Obtiene información detallada para mostrar al usuario.
     */
    fun getDetailedInfo(): Map<String, String> {
        return mapOf(
            "Marca" to Build.MANUFACTURER,
            "Modelo" to Build.MODEL,
            "Android" to "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            "Operadora" to (getCarrier() ?: "No disponible"),
            "Tiene SIM" to if (hasSimCard()) "Sí" else "No",
            "Gama" to estimateDeviceValue().description
        )
    }

    companion object {
        private val HIGH_END_BRANDS = setOf("samsung", "apple", "google", "oneplus", "sony")
        private val HIGH_END_MODELS = setOf("galaxy s", "galaxy z", "iphone", "pixel", "oneplus", "xperia")
        private val MID_RANGE_BRANDS = setOf("motorola", "nokia", "lg", "huawei", "honor")
    }
}
