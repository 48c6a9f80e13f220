/*
 * Turns a bank-statement validation into a credit score and publishes it to the UI through state
 * flows. calculateScore runs on the IO dispatcher and opens a stored session. It flattens every
 * statement's transactions and builds a ScoringInput that mixes facts supplied by the caller with
 * device data read through the contacts, device-age and installed-apps collectors. It then runs
 * ScoringEngine, scales the result by the validation's CreditLevel, saves the score and completes
 * the session. isCalculating, scoringResult, errorMessage and sessionId are shared state the
 * screen observes, and clearResult and clearError reset parts of it after display.
 */
package com.drabevel.collector.ui.screens.scoring

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabevel.collector.data.collectors.ContactsStatsCollector
import com.drabevel.collector.data.collectors.DeviceAgeCollector
import com.drabevel.collector.data.collectors.InstalledAppsCollector
import com.drabevel.collector.data.database.ScoringDatabase
import com.drabevel.collector.data.models.CapturedNotification
import com.drabevel.collector.data.models.InstalledApp
import com.drabevel.collector.data.models.ParsedTransaction
import com.drabevel.collector.data.models.TransactionType
import com.drabevel.collector.data.repository.ScoringRepository
import com.drabevel.collector.domain.extractos.CreditLevel
import com.drabevel.collector.domain.extractos.ExtractosValidation
import com.drabevel.collector.domain.scoring.ScoringEngine
import com.drabevel.collector.domain.scoring.ScoringInput
import com.drabevel.collector.domain.scoring.ScoringResult
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Extending AndroidViewModel gives access to the Application, which createScoringInput passes to
 * each collector as its context.
 */
class ScoringViewModel(application: Application) : AndroidViewModel(application) {

    private val database = ScoringDatabase.getDatabase(application)
    /**
     * The database, repository and engine are created once with the ViewModel and reused by every
     * calculation.
     */
    private val repository = ScoringRepository(database)
    private val scoringEngine = ScoringEngine()

    /**
     * Set true at the start of each calculateScore coroutine and reset in its finally block, so a
     * failed calculation still clears it.
     */
    private val _isCalculating = MutableStateFlow(false)
    val isCalculating: StateFlow<Boolean> = _isCalculating.asStateFlow()

    /**
     * Holds the level-adjusted result of the last successful calculation. A failure leaves the
     * previous value in place, and only clearResult sets it back to null.
     */
    private val _scoringResult = MutableStateFlow<ScoringResult?>(null)
    val scoringResult: StateFlow<ScoringResult?> = _scoringResult.asStateFlow()

    /**
     * Null means no error. On failure it holds a fixed prefix plus the exception's message. It is
     * cleared at the start of each calculation and by both clear methods.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Current session for this evaluation
    private val _sessionId = MutableStateFlow<String?>(null)
    /**
     * Set as soon as a calculation starts, before anything is stored, so it keeps the id even if
     * that calculation later fails. Neither clear method resets it.
     */
    val sessionId: StateFlow<String?> = _sessionId.asStateFlow()

    /**
     * Calculates credit score from extractos validation result
     * Collects ALL real data automatically (device age, contacts, apps, etc.)
     */
    fun calculateScore(
        validation: ExtractosValidation,
        declaredIncome: Double,
        applicantName: String,
        hasUtilityBill: Boolean = false,
        deviceApps: List<String> = emptyList(),
        deviceModel: String = Build.MODEL,
        detectedCity: String? = null,
        photoHistoryVerified: Boolean = false
    ) {
        // All work runs on Dispatchers.IO, off the main thread: repository writes, collector reads
        // and the engine call.
        viewModelScope.launch(Dispatchers.IO) {
            _isCalculating.value = true
            _errorMessage.value = null

            try {
                // Create session
                val sessionIdValue = UUID.randomUUID().toString()
                // A fresh random id for each call. The same value is used to create the repository
                // session and later to complete it.
                _sessionId.value = sessionIdValue

                val statementIds = validation.bankGroups.flatMap { group ->
                    group.statements.map { it.id }
                }
                // bankCount and totalTx are only written into the session row; scoring does not
                // use them.
                val bankCount = validation.bankGroups.size
                val totalTx = validation.bankGroups.sumOf { it.totalTransactions }
                // The month count is the largest among the banks, not a sum: two banks covering 3
                // and 5 months give 5. With no bank groups it is 0, and the per-month division
                // below turns that into a divisor of 1, so a 9000 income total over 3 months is
                // saved as 3000.
                val monthsCovered = validation.bankGroups.maxOfOrNull { it.monthsCovered.size } ?: 0

                // The session row is written before scoring, so if scoring or saving throws, the
                // session stays uncompleted.
                repository.createSession(
                    id = sessionIdValue,
                    statementIds = statementIds,
                    bankCount = bankCount,
                    totalTransactions = totalTx,
                    monthsCovered = monthsCovered
                )

                // Extract transactions from all statements
                val allTransactions = validation.bankGroups
                    .flatMap { it.statements }
                    .flatMap { it.transactions }

                // Get bank account name from first bank group (if available)
                val bankAccountName = validation.bankGroups.firstOrNull()?.ownerName

                // Create scoring input from extractos data
                val scoringInput = createScoringInput(
                    allTransactions,
                    declaredIncome,
                    applicantName,
                    hasUtilityBill,
                    deviceApps,
                    deviceModel,
                    detectedCity,
                    photoHistoryVerified,
                    bankAccountName
                )

                // Calculate score
                val result = scoringEngine.calculate(scoringInput)

                // Apply level adjustments
                val adjustedResult = adjustScoreByLevel(result, validation.level)

                // Save score
                val scoreId = repository.saveScore(
                    score = adjustedResult.score,
                    maxPossible = validation.maxScorePossible,
                    level = validation.level,
                    deviceScore = adjustedResult.deviceScore,
                    bankerizationScore = adjustedResult.bankerizationScore,
                    behaviorScore = adjustedResult.behaviorScore,
                    stabilityScore = adjustedResult.stabilityScore,
                    socialScore = adjustedResult.socialScore,
                    incomeScore = adjustedResult.incomeScore,
                    statementIds = statementIds,
                    positiveFactors = adjustedResult.positiveFactors,
                    riskFactors = adjustedResult.risksFound,
                    declaredIncome = declaredIncome,
                    // Monthly figures: the totals over the months covered.
                    observedIncome = calculateObservedIncome(allTransactions) / monthsCovered.coerceAtLeast(1),
                    observedExpenses = calculateObservedExpenses(allTransactions) / monthsCovered.coerceAtLeast(1)
                )

                // Runs only after saveScore has returned an id, and links the session to the
                // stored score. The result is published last, so observers see it only once it is
                // persisted.
                repository.completeSession(sessionIdValue, scoreId)
                _scoringResult.value = adjustedResult

            } catch (e: Exception) {
                // Any exception from session creation, scoring or saving ends up here. Collector
                // failures do not, because createScoringInput catches those itself.
                _errorMessage.value = "Error al calcular score: ${e.message}"
            } finally {
                _isCalculating.value = false
            }
        }
    }

    /**
     * Creates ScoringInput from transactions and available data
     * Collects ALL real device data via existing collectors
     */
    private fun createScoringInput(
        transactions: List<ParsedTransaction>,
        declaredIncome: Double,
        applicantName: String,
        hasUtilityBill: Boolean,
        deviceApps: List<String>,
        deviceModel: String,
        detectedCity: String?,
        photoHistoryVerified: Boolean,
        bankAccountName: String?
    ): ScoringInput {
        // Convert transactions to CapturedNotification format
        val capturedNotifications = transactions.map { tx ->
            CapturedNotification(
                id = 0,
                packageName = "com.bank.app",
                appName = "Banco",
                title = tx.description,
                text = "${tx.amount} Bs - ${tx.date}",
                timestamp = System.currentTimeMillis(),
                extractedAmount = tx.amount,
                isTransaction = true
            )
        }

        // Collect REAL device data via collectors
        var contactsCount = 0
        // The notification list built above gives every transaction id 0, one fixed package and
        // app name, and the time of conversion as its timestamp. The transaction date survives
        // only inside text, while the amount appears in both text and extractedAmount.
        var contactsWithFullName = 0
        // Twelve months is used when the device-age estimate is null or collection fails. The
        // value is later clamped to 0..120 as simAgeMonths, so an estimate of 3650 days (121
        // months) is passed as 120.
        var deviceMonthsFromFirstUse = 12 // default fallback
        var financialAppsAge: List<DeviceAgeCollector.AppAgeInfo> = emptyList()
        var installedFinancialApps: List<InstalledApp> = emptyList()

        // Contacts are read first, then device age, then installed apps. Each collector is built
        // with the Application from getApplication.
        try {
            // Collect contacts stats
            val contactsStatsCollector = ContactsStatsCollector(getApplication())
            val contactsStats = contactsStatsCollector.collectContactsStats()
            contactsCount = contactsStats.totalContacts
            contactsWithFullName = contactsStats.contactsWithFullName

            // Collect device age info
            val deviceAgeCollector = DeviceAgeCollector(getApplication())
            val deviceAgeInfo = deviceAgeCollector.collectDeviceAgeInfo()
            // estimatedFirstUseDays is turned into months here: 365 days gives 12, and 29 days
            // gives 0. When the estimate is null it falls back to 12 months.
            deviceMonthsFromFirstUse = deviceAgeInfo.estimatedFirstUseDays?.let {
                (it / 30).toInt() // days to months approximation
            } ?: 12
            // Financial app ages come from the same device-age result and are passed on as
            // ScoringInput.appsAge.
            financialAppsAge = deviceAgeInfo.financialAppsAge

            // Collect installed financial apps
            val installedAppsCollector = InstalledAppsCollector(getApplication())
            // This list goes to installedFinancialApps only; the deviceApps parameter is not
            // filled from it.
            installedFinancialApps = installedAppsCollector.getInstalledFinancialApps()

        } catch (e: Exception) {
            Log.w("ScoringViewModel", "Error collecting device data: ${e.message}")
            // Any failure discards all collected device data
            contactsCount = 0
            contactsWithFullName = 0
            deviceMonthsFromFirstUse = 12
            financialAppsAge = emptyList()
            installedFinancialApps = emptyList()
        }

        // deviceApps takes the caller's list. The collector result only feeds
        // installedFinancialApps.
        return ScoringInput(
            transactions = capturedNotifications,
            deviceApps = deviceApps,
            deviceModel = deviceModel,
            deviceBrand = Build.MANUFACTURER,
            deviceValue = estimateDeviceValue(deviceModel),
            osVersion = Build.VERSION.RELEASE,
            simAgeMonths = deviceMonthsFromFirstUse.coerceIn(0, 120),
            declaredIncome = declaredIncome,
            hasUtilityBill = hasUtilityBill,
            bankAccountName = bankAccountName,
            applicantName = applicantName,
            detectedCity = detectedCity,
            masterIdsScore = 50, // Neutral
            photoHistoryVerified = photoHistoryVerified,
            contactCount = contactsCount,
            contactsWithRealNames = contactsWithFullName,
            appsAge = financialAppsAge,
            installedFinancialApps = installedFinancialApps
        )
    }

    /**
     * Estimates device value based on model
     */
    private fun estimateDeviceValue(deviceModel: String): Double {
        // Lowercasing makes the substring checks case-insensitive. Branches are tried top to
        // bottom and the first match wins, so their order sets the value. A model string
        // containing both s23 and ultra gets 4000, not 2500, and one containing iphone, 14 and pro
        // gets 5000, not 2000.
        val model = deviceModel.lowercase()
        return when {
            model.contains("s24") || model.contains("s23") -> 4000.0
            model.contains("iphone") && (model.contains("15") || model.contains("14")) -> 5000.0
            model.contains("pixel") && model.contains("8") -> 3500.0
            model.contains("s22") || model.contains("s21") -> 3000.0
            model.contains("iphone") && (model.contains("13") || model.contains("12")) -> 3500.0
            model.contains("note") || model.contains("ultra") -> 2500.0
            // Reached only when every earlier branch missed. A model with pixel and pro but no 8
            // therefore lands here at 2000.
            model.contains("pro") || model.contains("plus") -> 2000.0
            // Models with neither galaxy nor xiaomi, and none of the earlier substrings, fall
            // through to 800.
            model.contains("galaxy") || model.contains("xiaomi") -> 1500.0
            else -> 800.0
        }
    }

    /**
     * Adjusts score based on credit level
     */
    private fun adjustScoreByLevel(result: ScoringResult, level: CreditLevel): ScoringResult {
        // Level factor in thousandths
        val levelPerMille = when (level) {
            // Each level is a per-mille factor. The same number also serves as the upper bound of
            // the adjusted score.
            CreditLevel.BRONZE -> 700
            CreditLevel.SILVER -> 850
            CreditLevel.GOLD -> 1000
        }

        // The score uses integer math. A score of 801 at SILVER becomes 801*850/1000 = 680 after
        // truncation and is then held within 0..850, and a negative score becomes 0. maxAmount is
        // scaled by the same factor as a double, for example 0.85 times the engine's amount. GOLD
        // leaves both unchanged apart from the 0..1000 clamp.
        return result.copy(
            score = (result.score * levelPerMille / 1000).coerceIn(0, levelPerMille),
            maxAmount = levelPerMille / 1000.0 * result.maxAmount
        )
    }

    /**
     * Calculates observed income from transactions
     */
    private fun calculateObservedIncome(transactions: List<ParsedTransaction>): Double {
        // This sums every INGRESO amount across all statements; the caller divides the total by
        // the months covered. An empty list gives 0.0.
        return transactions
            .filter { it.type == TransactionType.INGRESO }
            .sumOf { it.amount }
    }

    /**
     * Calculates observed expenses from transactions
     */
    private fun calculateObservedExpenses(transactions: List<ParsedTransaction>): Double {
        // This sums every EGRESO amount across all statements; the caller divides the total by
        // the months covered. An empty list gives 0.0.
        return transactions
            .filter { it.type == TransactionType.EGRESO }
            .sumOf { abs(it.amount) }
    }

    /**
     * Clears the result
     */
    fun clearResult() {
        // Resets both values so the screen returns to its empty state. sessionId and the stored
        // records are left as they are.
        _scoringResult.value = null
        _errorMessage.value = null
    }

    /**
     * Clears error
     */
    fun clearError() {
        // Unlike clearResult, this leaves any published scoring result in place.
        _errorMessage.value = null
    }
}
