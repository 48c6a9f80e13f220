/*
 * Combines two signals into a ProfileDetectionResult: the longest-installed work app (transport,
 * delivery or business) and the rhythm of captured notification transactions. A work app, when
 * present, decides the profile outright. Otherwise active days per month choose between no
 * activity, merchant, salaried and independent. Both signals add to a score between 0 and 1 that
 * sets the confidence band and, multiplied by 30 and rounded, the bonus score.
 */
package com.drabevel.collector.domain.profiling

import com.drabevel.collector.data.collectors.DeviceAgeCollector
import com.drabevel.collector.data.models.AppCategory
import com.drabevel.collector.data.models.CapturedNotification
import com.drabevel.collector.data.models.InstalledApp
import kotlin.math.roundToInt

/**
 * Deduce el perfil económico a partir de las apps de trabajo instaladas y del ritmo de los movimientos.
 */
class EconomicProfileDetector {

    fun detectProfile(
        transactions: List<CapturedNotification>,
        installedFinancialApps: List<InstalledApp>,
        appsAge: List<DeviceAgeCollector.AppAgeInfo>
    ): ProfileDetectionResult {
        // Only notifications marked as transactions with a positive amount feed the rhythm signal.
        val txSignal = transactionSignal(transactions.filter { it.isTransaction && (it.extractedAmount ?: 0.0) > 0 })
        // La app de trabajo instalada hace más tiempo da la señal de app.
        val appSignal = installedFinancialApps
            .filter { it.isInstalled && it.category in WORK_PROFILES }
            .map { app ->
                val days = appsAge.firstOrNull { it.packageName == app.packageName }?.installedDaysAgo ?: 0L
                // Age bands: 180 or more days is Alta, 30 to 179 is Media, anything less is Baja.
                // An app missing from appsAge counts as 0 days.
                AppSignal(app.appName, app.packageName, app.category, days, when {
                    days >= 180 -> "Alta"
                    days >= 30 -> "Media"
                    else -> "Baja"
                })
            }
            .maxByOrNull { it.installedDaysAgo }

        val hasActivity = txSignal.activeDaysPerMonth > 0
        // Example: with no work app and 10 active days a month, the value falls between 5 and 14,
        // so the profile is INDEPENDIENTE.
        val profile = when {
            appSignal != null -> WORK_PROFILES.getValue(appSignal.category)
            !hasActivity -> EconomicProfile.SIN_ACTIVIDAD
            txSignal.activeDaysPerMonth >= 15 -> EconomicProfile.COMERCIANTE
            txSignal.activeDaysPerMonth <= 4 -> EconomicProfile.ASALARIADO
            else -> EconomicProfile.INDEPENDIENTE
        }

        val indicators = mutableListOf<String>()
        var score = 0.0
        if (appSignal != null) {
            // Example: a 200-day-old app (0.6) plus 10 active days (0.4) gives 1.0, VERY_HIGH,
            // bonus 30. A 20-day-old app (0.4) plus 3 active days (0.2) gives 0.6, HIGH, bonus 18.
            score += if (appSignal.installedDaysAgo >= 180) 0.6 else 0.4
            indicators.add("App de trabajo: ${appSignal.appName} (instalada hace ${appSignal.installedDaysAgo} días)")
        }
        if (hasActivity) {
            score += if (txSignal.activeDaysPerMonth >= 8) 0.4 else 0.2
            indicators.add("${txSignal.activeDaysPerMonth} días activos al mes, ingreso estimado Bs ${txSignal.monthlyEstimatedIncome.toInt()}/mes")
        } else {
            indicators.add("Sin movimientos registrados")
        }
        val confidence = when {
            score >= 0.9 -> ProfileConfidence.VERY_HIGH
            score >= 0.6 -> ProfileConfidence.HIGH
            score >= 0.4 -> ProfileConfidence.MEDIUM
            else -> ProfileConfidence.LOW
        }
        return ProfileDetectionResult(
            profile = profile,
            confidence = confidence,
            confidenceScore = score,
            appSignal = appSignal,
            transactionSignal = txSignal,
            indicators = indicators,
            bonusScore = if (profile == EconomicProfile.SIN_ACTIVIDAD) 0 else (score * 30).roundToInt()
        )
    }

    private fun transactionSignal(transactions: List<CapturedNotification>): TransactionSignal {
        if (transactions.isEmpty()) return TransactionSignal(0.0, 0.0, "Sin datos", 0, 0.0)
        val amounts = transactions.map { it.extractedAmount ?: 0.0 }
        // Integer division buckets timestamps into epoch days, so day boundaries fall at UTC
        // midnight rather than local midnight.
        val days = transactions.map { it.timestamp / DAY_MS }
        // The span is inclusive: transactions all on one day give 1, which keeps the divisions
        // below from dividing by zero.
        val spanDays = days.max() - days.min() + 1
        // Spans under 30 days count as one month. Example: a 45-day span with 12 distinct days
        // gives 1.5 months and 8 active days per month.
        val months = maxOf(1.0, spanDays / 30.0)
        return TransactionSignal(
            dailyAverage = amounts.sum() / spanDays,
            avgAmount = amounts.average(),
            amountRange = "Bs ${amounts.min().toInt()} - ${amounts.max().toInt()}",
            activeDaysPerMonth = (days.distinct().size / months).roundToInt(),
            monthlyEstimatedIncome = amounts.sum() / months
        )
    }

    companion object {
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /**
         * Only these categories can form an app signal. Because of that filter, getValue in the
         * profile choice always finds a key.
         */
        private val WORK_PROFILES = mapOf(
            AppCategory.TRANSPORTE to EconomicProfile.CHOFER_PLATAFORMA,
            AppCategory.DELIVERY to EconomicProfile.REPARTIDOR,
            AppCategory.NEGOCIO to EconomicProfile.COMERCIANTE
        )
    }
}
