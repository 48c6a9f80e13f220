package com.drabevel.collector.util

import android.app.ActivityManager
import android.content.Context

/**
 * Performance configuration based on available device resources
 * Automatically adjusts app behavior for optimal performance on low-end devices
 */
object PerformanceConfig {
    
    private const val LOW_RAM_THRESHOLD_MB = 3072 // 3GB
    private const val MEDIUM_RAM_THRESHOLD_MB = 4096 // 4GB
    
    /**
     * Check if current device is considered low-end
     */
    fun isLowEndDevice(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        
        // totalMem is in bytes and integer division floors, e.g. 3,220,176,896 bytes → 3071 MB →
        // LOW, just under the 3072 cutoff.
        val totalRamMB = memInfo.totalMem / (1024 * 1024)
        
        // Uses the same cutoff as the LOW branch of getDeviceTier, so this is true exactly when
        // the tier is LOW.
        return totalRamMB < LOW_RAM_THRESHOLD_MB
    }
    
    /**
     * Get device performance tier
     */
    fun getDeviceTier(context: Context): DeviceTier {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        
        val totalRamMB = memInfo.totalMem / (1024 * 1024)
        
        // LOW is tested first, so the MEDIUM branch only sees values of 3072 MB or more.
        return when {
            totalRamMB < LOW_RAM_THRESHOLD_MB -> DeviceTier.LOW
            totalRamMB < MEDIUM_RAM_THRESHOLD_MB -> DeviceTier.MEDIUM
            else -> DeviceTier.HIGH
        }
    }
    
    /**
     * Get recommended thread pool size based on device tier
     */
    fun getThreadPoolSize(context: Context): Int {
        // Every getter re-queries ActivityManager through getDeviceTier; the tier is not cached.
        return when (getDeviceTier(context)) {
            DeviceTier.LOW -> 2 // Conservative for low-end
            DeviceTier.MEDIUM -> 4 // Standard
            DeviceTier.HIGH -> 6 // More aggressive
        }
    }
    
    /**
     * Get max list size based on device memory
     */
    fun getMaxListSize(context: Context): Int {
        return when (getDeviceTier(context)) {
            DeviceTier.LOW -> 500 // Reduced for low-end
            DeviceTier.MEDIUM -> 1000 // Standard
            DeviceTier.HIGH -> 2000 // Full power
        }
    }
    
    /**
     * Check if device should use heavy animations
     */
    fun shouldUseHeavyAnimations(context: Context): Boolean {
        return getDeviceTier(context) != DeviceTier.LOW
    }
    
    /**
     * Get appropriate bitmap size limit
     */
    fun getMaxBitmapSize(context: Context): Int {
        return when (getDeviceTier(context)) {
            DeviceTier.LOW -> 1024
            DeviceTier.MEDIUM -> 2048
            DeviceTier.HIGH -> 4096
        }
    }
    
    /**
     * Check if device should use aggressive caching
     */
    fun shouldUseAggressiveCaching(context: Context): Boolean {
        // True only on LOW, the reverse of shouldUseHeavyAnimations, which is true on every tier
        // except LOW.
        return getDeviceTier(context) == DeviceTier.LOW
    }
    
    /**
     * Get cache size limit in MB
     */
    fun getCacheSizeMB(context: Context): Int {
        return when (getDeviceTier(context)) {
            DeviceTier.LOW -> 10 // 10MB on low-end
            DeviceTier.MEDIUM -> 25 // 25MB standard
            DeviceTier.HIGH -> 50 // 50MB on high-end
        }
    }
}
