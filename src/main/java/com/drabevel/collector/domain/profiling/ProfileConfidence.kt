/*
 * Confidence levels; the built-in enum comparison ranks them LOW to VERY_HIGH in declaration
 * order.
 */
package com.drabevel.collector.domain.profiling

enum class ProfileConfidence {
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH,
}
