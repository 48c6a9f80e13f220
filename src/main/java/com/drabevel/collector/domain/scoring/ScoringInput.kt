package com.drabevel.collector.domain.scoring

import com.drabevel.collector.data.collectors.DeviceAgeCollector
import com.drabevel.collector.data.models.CapturedNotification
import com.drabevel.collector.data.models.InstalledApp

/**
 * Input data object for the scoring engine.
 */
data class ScoringInput(
    val transactions: List<CapturedNotification>,
    val deviceApps: List<String>,
    val deviceModel: String,
    val deviceBrand: String,
    val deviceValue: Double = 0.0,
    val osVersion: String = "",
    val simAgeMonths: Int = 0,
    val declaredIncome: Double,
    val hasUtilityBill: Boolean,
    val dependientes: Int = 1,
    val actividadEconomica: String = "OTRO",
    val destinoCredito: String = "COMERCIO",
    val bankAccountName: String?,
    val applicantName: String,
    val googleAccountEmail: String? = null,
    val detectedCity: String? = null,
    val locationStability: Double = 0.0,
    val photoHistoryVerified: Boolean = false,
    val avgBalance: Double = 0.0,
    val monthlyInflow: Double = 0.0,
    val dateOfLastTransaction: Long = 0L,
    val contactCount: Int = 0,
    val contactsWithRealNames: Int = 0,
    val contactName: String? = null,
    val appsAge: List<DeviceAgeCollector.AppAgeInfo> = emptyList(),
    val installedFinancialApps: List<InstalledApp> = emptyList(),
    val masterIdsScore: Int = 0,
    val masterStabilityScore: Int = 0,
    val masterBankerizationScore: Int = 0,
    val masterOrganizationScore: Int = 0,
    val masterDeviceScore: Int = 0,
    val appUsageScore: Int = 50,
    val wifiPercentage: Int = 50,
    val rechargeCount: Int = 0,
    val rechargeAmount: Double = 0.0,
    val pdfFirstTransactionDate: Long = 0L,
    val pdfLastTransactionDate: Long = 0L,
    val monthlyExpense: Double = 0.0,

    val canProceed: Boolean = true,
    val maxScorePossible: Int = 1040,

    val contactMatchScore: Int = 0,

    // Raw span and traffic metadata
    val rawSpanDays: Long = 0L,
    val rawWifiBytes: Long = 0L,
    val rawMobileBytes: Long = 0L,

    // Purged transactions
    val purgedTransactionsCount: Int = 0,
    val purgedTransactionsMaxAmount: Double = 0.0,
    val purgedTransactionsTotalAmount: Double = 0.0,
    val purgedTransactions: List<String> = emptyList()
)
