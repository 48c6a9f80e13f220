package com.drabevel.collector.util

/**
 * Device performance classification
 */
enum class DeviceTier {
    /**
     * Ranges follow the PerformanceConfig thresholds: MEDIUM covers 3072–4095 MB of total RAM.
     */
    LOW,    // < 3GB RAM
    MEDIUM, // 3-4GB RAM
    HIGH    // >= 4GB RAM
}
