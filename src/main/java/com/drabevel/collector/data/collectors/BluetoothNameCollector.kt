package com.drabevel.collector.data.collectors

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.text.Regex
import kotlin.text.RegexOption

class BluetoothNameCollector(private val context: Context) {
    
    data class BluetoothInfo(
        val deviceName: String?,
        val extractedPersonName: String?,
        val isEnabled: Boolean,
        val hasBluetoothFeature: Boolean,
        val hasPermission: Boolean
    )
    
    fun collectBluetoothInfo(): BluetoothInfo {
        val hasBluetoothFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
        
        if (!hasBluetoothFeature) {
            // hasPermission is reported true here because no permission check is made without the
            // feature.
            return BluetoothInfo(
                deviceName = null,
                extractedPersonName = null,
                isEnabled = false,
                hasBluetoothFeature = false,
                hasPermission = true
            )
        }
        
        // Check BLUETOOTH_CONNECT permission (required for reading device name on Android 12+)
        val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Permission not needed on older versions
        }
        
        if (!hasPermission) {
            return BluetoothInfo(
                deviceName = null,
                extractedPersonName = null,
                isEnabled = false,
                hasBluetoothFeature = true,
                hasPermission = false
            )
        }
        
        // isEnabled keeps its value if reading the name fails afterwards
        var isEnabled = false
        val deviceName: String? = try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            // Falls back to getDefaultAdapter when the system service or its adapter is null.
            val bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
            
            if (bluetoothAdapter != null) {
                isEnabled = bluetoothAdapter.isEnabled
                bluetoothAdapter.name
            } else {
                null
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        
        /**
         * Extraction runs only when a name was read; a blank name gives null.
         */
        val extractedName = deviceName?.let { extractPersonName(it) }
        
        return BluetoothInfo(
            deviceName = deviceName,
            extractedPersonName = extractedName,
            isEnabled = isEnabled,
            hasBluetoothFeature = true,
            hasPermission = true
        )
    }
    
    private fun extractPersonName(deviceName: String): String? {
        if (deviceName.isBlank()) return null
        
        // Common patterns for device names that might contain person names
        val patterns = listOf(
            // "Celular de Juan López", "Telefono de María"
            Regex("(?:teléfono|telefono|celular|cel|fono|movil|móvil)\\s+de\\s+(.+)", RegexOption.IGNORE_CASE),
            // "Samsung de Juan López"
            Regex("(?:samsung|xiaomi|huawei|motorola|lg|sony|oppo|vivo|realme|redmi|pixel|iphone|galaxy)\\s+de\\s+(.+)", RegexOption.IGNORE_CASE),
            // "de Juan López" - captura después de "de"
            Regex("de\\s+([A-Z][a-záéíóúñ]+(?:\\s+[A-Z][a-záéíóúñ]+)*)", RegexOption.IGNORE_CASE),
            // "Juan's Phone", "Maria's iPhone", etc.
            Regex("(.+?)(?:'s)?\\s+(?:phone|iphone|android|samsung|device)", RegexOption.IGNORE_CASE),
            // "Juan's Phone" format
            Regex("(.+?)(?:'s)\\s+.+", RegexOption.IGNORE_CASE)
        )
        
        // Patterns are tried in list order and the first capture that passes isLikelyPersonName
        // wins, so the narrower "celular de" and brand forms must stay ahead of the broader ones.
        // For example, "Celular de Juan López" yields "Juan López" from the first pattern.
        for (pattern in patterns) {
            val match = pattern.find(deviceName)
            // Every pattern has exactly one capture group, so group 1 holds the candidate text.
            if (match != null && match.groupValues.size > 1) {
                val extracted = match.groupValues[1].trim()
                if (isLikelyPersonName(extracted)) {
                    return extracted
                }
            }
        }
        
        return null
    }
    
    private fun isLikelyPersonName(text: String): Boolean {
        // Accepted length is 3 to 50 characters inclusive, counted after the caller's trim.
        if (text.length < 3 || text.length > 50) return false
        
        // Exclude common device/brand names
        val excludedWords = setOf(
            // Marcas de dispositivos
            "samsung", "xiaomi", "huawei", "motorola", "lg", "sony", "oppo", 
            "vivo", "realme", "redmi", "poco", "pixel", "iphone", "galaxy",
            // Modelos y variantes
            "note", "plus", "pro", "max", "lite",
            // Términos técnicos/genéricos
            "android", "phone", "device", "bluetooth", "wifi", "hotspot",
            "mi", "redmi", "poco", "oneplus"
        )
        
        val lowerText = text.lowercase()
        // Matching is by substring, not whole word, so "Camila" is rejected because it contains
        // "mi", and "Olga" because it contains "lg".
        if (excludedWords.any { lowerText.contains(it) }) return false
        
        // Must have at least one letter
        return text.any { it.isLetter() }
    }
    
    fun matchesName(declaredName: String): Boolean {
        // Each call reads the adapter again. It returns false when no name could be extracted.
        val info = collectBluetoothInfo()
        val extractedName = info.extractedPersonName ?: return false
        
        // Only single spaces split words, and words of two or fewer characters are dropped, so
        // "de" never counts. A prefix in either direction matches, so "juan" matches "juanito".
        val declaredWords = declaredName.lowercase().split(" ").filter { it.length > 2 }
        val phoneWords = extractedName.lowercase().split(" ").filter { it.length > 2 }
        
        return declaredWords.any { declaredWord ->
            phoneWords.any { phoneWord ->
                declaredWord == phoneWord || declaredWord.startsWith(phoneWord) || phoneWord.startsWith(declaredWord)
            }
        }
    }
    
    /**
     * Each call triggers a fresh collection, and hasPermission is left out of the map.
     */
    fun getSummary(): Map<String, Any?> {
        val info = collectBluetoothInfo()
        return mapOf(
            "bluetooth_device_name" to info.deviceName,
            "extracted_person_name" to info.extractedPersonName,
            "bluetooth_enabled" to info.isEnabled,
            "has_bluetooth" to info.hasBluetoothFeature
        )
    }
}
