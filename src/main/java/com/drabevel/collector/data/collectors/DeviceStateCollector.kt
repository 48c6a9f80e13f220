package com.drabevel.collector.data.collectors

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * Recolector de estado del dispositivo (batería, almacenamiento).
 */
class DeviceStateCollector(private val context: Context) {

    /**
     * Recolecta el estado del dispositivo.
     */
    fun collectDeviceState(): DeviceState {
        val (batteryLevel, isCharging) = getBatteryStatus()
        val (totalStorage, freeStorage) = getStorageStats()
        val uptime = getUptime()

        return DeviceState(
            batteryLevel = batteryLevel,
            isCharging = isCharging,
            totalStorageGb = totalStorage,
            freeStorageGb = freeStorage,
            uptimeHours = uptime
        )
    }

    /**
     * Obtiene el nivel de batería y estado de carga.
     */
    private fun getBatteryStatus(): Pair<Int, Boolean> {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the current sticky battery intent without subscribing, so
        // nothing has to be unregistered.
        val batteryIntent = context.registerReceiver(null, filter)

        val batteryLevel = batteryIntent?.let {
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // A null intent or a non-positive scale gives -1. For example, level 45 of scale 50
            // gives 90.
            if (scale > 0) {
                (level * 100 / scale.toFloat()).toInt()
            } else -1
        } ?: -1

        val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery also counts as charging.
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

        return Pair(batteryLevel, isCharging)
    }

    /**
     * Obtiene las estadísticas de almacenamiento.
     */
    private fun getStorageStats(): Pair<Double, Double> {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            val availableBlocks = stat.availableBlocksLong

            // Binary gigabytes (2^30 bytes). For example, 524288 blocks of 4096 bytes give 2.0.
            val bytesPerGb = 1024 * 1024 * 1024.0
            val totalGb = (totalBlocks * blockSize).toDouble() / bytesPerGb
            val freeGb = (availableBlocks * blockSize).toDouble() / bytesPerGb

            Pair(totalGb, freeGb)
        } catch (e: Exception) {
            // On failure this returns zeros, which look the same as an empty volume.
            Pair(0.0, 0.0)
        }
    }

    /**
     * Obtiene el tiempo de actividad del dispositivo en horas.
     */
    private fun getUptime(): Long {
        val elapsedMillis = SystemClock.elapsedRealtime()
        // Time since boot including deep sleep, truncated down, so 119 minutes gives 1.
        return TimeUnit.MILLISECONDS.toHours(elapsedMillis)
    }
}
