/*
 * Severity levels compare by declaration order, from LOW lowest to CRITICAL highest.
 */
package com.drabevel.collector.domain.extractos

enum class FraudSeverity { LOW, MEDIUM, HIGH, CRITICAL }
