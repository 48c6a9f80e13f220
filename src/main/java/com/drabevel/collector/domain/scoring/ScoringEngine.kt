package com.drabevel.collector.domain.scoring

import com.drabevel.collector.domain.profiling.EconomicProfile
import com.drabevel.collector.domain.profiling.EconomicProfileDetector
import java.util.Locale
import kotlin.math.pow

/**
 * Holds no state. Each call builds its own lists, so one instance can score many inputs.
 */
class ScoringEngine {

    /**
     * The hard rejections run in a fixed order: self-transfer manipulation, betting apps,
     * bank-name mismatch, then weak digital identity. The first one hit returns immediately with
     * its own message. referenceTimestamp defaults to the current time and anchors every "recent"
     * window, so results are reproducible when it is passed explicitly.
     */
    fun calculate(input: ScoringInput, referenceTimestamp: Long = System.currentTimeMillis()): ScoringResult {
        val riskFactors = mutableListOf<String>()
        val strengths = mutableListOf<String>()

        // 0. Detección de Manipulación y Autotransferencias (VETO FINAL)
        val totalInflow = input.monthlyInflow + input.purgedTransactionsTotalAmount
        // Purged self-transfers are measured against inflow plus the purged amount. Example:
        // inflow Bs 900 and purged Bs 1100 give 1100 / 2000 = 0.55, so the applicant is rejected.
        // A zero total yields 0, avoiding a division by zero.
        val ratio = if (totalInflow > 0) input.purgedTransactionsTotalAmount / totalInflow else 0.0
        val isManipulationDetected = ratio > 0.5 // Umbral del 50%

        // Returns before any component is scored, so every sub-score in the result is 0.
        if (isManipulationDetected) {
            riskFactors.add("Se detectaron manipulaciones severas en el historial (Autotransferencias > 50% de los ingresos)")
            return ScoringResult(
                score = 0,
                maxAmount = 0.0,
                status = CreditStatus.REJECTED,
                message = "Rechazado por manipulación de historial (autotransferencias excesivas)",
                deviceScore = 0, bankerizationScore = 0, behaviorScore = 0, 
                stabilityScore = 0, socialScore = 0, incomeScore = 0,
                risksFound = riskFactors, positiveFactors = strengths,
                identityVerification = "No Verificado", locationStatus = "No Verificado"
            )
        } else if (input.purgedTransactionsCount > 0) {
            riskFactors.add("Advertencia: ${input.purgedTransactionsCount} transacciones excluidas por sospecha de autotransferencia")
        }

        // Rechazo por apps de apuestas instaladas
        val bettingApps = listOf("com.xbet", "com.bet365", "com.pokerstars")
        // Case-insensitive substring match on app names, so any package containing one of these
        // fragments triggers rejection.
        val hasBettingApps = input.deviceApps.any { app -> bettingApps.any { app.contains(it, ignoreCase = true) } }
        if (hasBettingApps) {
            riskFactors.add("Presencia de Apps de Apuestas detectada")
            return ScoringResult(
                score = 0,
                maxAmount = 0.0,
                status = CreditStatus.REJECTED,
                message = "Rechazado por política de riesgo (Juegos de azar)",
                deviceScore = 0, bankerizationScore = 0, behaviorScore = 0, 
                stabilityScore = 0, socialScore = 0, incomeScore = 0,
                risksFound = riskFactors, positiveFactors = strengths,
                identityVerification = "No Verificado", locationStatus = "No Verificado"
            )
        }

        // 1. Validación de Nombre en Banco (Identity Fraud Check)
        val bankWords = setOf("CUENTA", "POR", "TRANS", "INTERBANC", "DEBITO", "CREDITO", "ABONO", "CARGO", "RETIRO", "DEPOSITO", "INGRESO", "EGRESO", "VALOR", "ORDEN", "BANCO", "BANCARIO", "ACH", "NET", "WEB", "MOVIL", "INTERNET", "ELECTRONICA", "DIGITAL", "AUTOMATICA", "INTERBANCARIA", "INMEDIATA", "NACIONAL", "INTERNACIONAL", "TRANSFERENCIA", "PAGO", "COBRO", "SERVICIO", "COMISION", "INTERES", "INTERESES", "CAPITAL", "CUOTA", "SALDO", "DISPONIBLE", "REFERENCIA", "CONCEPTO", "DETALLE", "OPERACION", "TRANSACCION", "ATM", "POS", "CAJERO", "QR", "ORIGEN", "DESTINO", "ORIGINANTE", "EFECTIVO", "TIGO", "YAPE", "ENTEL", "VIVA")
        
        // A blank name splits into no words and fails the 2..5 count, so it becomes null. A name
        // failing any rule is dropped rather than rejected, which skips the identity check below.
        val validBankAccountName = input.bankAccountName?.trim()?.let { name ->
            val words = name.split(" ").filter { it.isNotBlank() }
            
            // Regla de negocio: Validar nombre/apellido
            // 1. Mínimo 2 palabras, máximo 5
            val hasValidCount = words.size in 2..5
            // 2. Cada palabra debe tener al menos 2 caracteres y ser solo letras (no números ni caracteres especiales)
            val hasValidWords = words.all { it.length >= 2 && it.all { c -> c.isLetter() } }
            // 3. No debe contener palabras bancarias
            val containsBankWord = words.any { bankWords.contains(it.uppercase()) }

            if (hasValidCount && hasValidWords && !containsBankWord) name else null
        }

        // Only a bank name that passed all three filters can cause a rejection here.
        if (!validBankAccountName.isNullOrEmpty()) {
            val bankLower = validBankAccountName.lowercase()
            val applicantLower = input.applicantName.lowercase()
            val nameParts = applicantLower.split(" ")
            // Applicant name parts of 3 letters or fewer are ignored, so short names and empty
            // parts from repeated spaces never match, unless the name has no longer part: then
            // its parts match whole words of the bank name. Longer parts match by substring of
            // the bank name, so "juan" also matches "juana".
            val match = nameParts.any { it.length > 3 && bankLower.contains(it) } ||
                (nameParts.none { it.length > 3 } && nameParts.any { it.isNotEmpty() && it in bankLower.split(" ") })

            if (!match) {
                riskFactors.add("Nombre en Banco ($bankLower) no coincide con Solicitante")
                return ScoringResult(
                    score = 0,
                    maxAmount = 0.0,
                    status = CreditStatus.REJECTED,
                    message = "Rechazado por discrepancia de identidad",
                    deviceScore = 0, bankerizationScore = 0, behaviorScore = 0, 
                    stabilityScore = 0, socialScore = 0, incomeScore = 0,
                    risksFound = riskFactors, positiveFactors = strengths,
                    identityVerification = "Error: Nombre no coincide", locationStatus = "No Verificado"
                )
            } else {
                strengths.add("Identidad validada con banco")
            }
        }

        // 1b. Validación por Identidad Maestra (Consolidated Score)
        if (input.masterIdsScore < 40) {
            riskFactors.add("Identidad digital débil (Score: ${input.masterIdsScore}/100)")
            return ScoringResult(
                score = 0,
                maxAmount = 0.0,
                status = CreditStatus.REJECTED,
                message = "Rechazado por identidad digital insuficiente",
                deviceScore = 0, bankerizationScore = 0, behaviorScore = 0, 
                stabilityScore = 0, socialScore = 0, incomeScore = 0,
                risksFound = riskFactors, positiveFactors = strengths,
                identityVerification = "Error: Score de identidad ${input.masterIdsScore}/100", locationStatus = "No Verificado"
            )
        }
        // Strictly above 70.
        if (input.masterIdsScore > 70) {
            strengths.add("Identidad digital sólida (Score: ${input.masterIdsScore}/100)")
        }

        // 2. Perfil de Dispositivo (Max 70)
        val devicePoints = when {
            input.deviceValue >= 3000 -> 50
            input.deviceValue >= 1500 -> 35
            input.deviceValue >= 800 -> 20
            else -> 5
        }
        if (devicePoints >= 35) strengths.add("Dispositivo de gama alta (${input.deviceBrand} ${input.deviceModel})")

        val simPoints = when {
            input.simAgeMonths >= 24 -> 30
            input.simAgeMonths >= 12 -> 20
            input.simAgeMonths >= 6 -> 10
            else -> { riskFactors.add("Línea telefónica reciente (< 6 meses)"); 0 }
        }
        // Lines aged 12 months or more add a strength, and the strength covers every such line,
        // not just the oldest tier.
        if (simPoints >= 20) strengths.add("Línea telefónica antigua (${input.simAgeMonths} meses)")

        // Puntos por versión mayor del sistema operativo
        val osScore = if (input.osVersion.isNotEmpty()) {
            // Only the major number counts: "13.1" gives 13. A non-numeric version parses to 0 and
            // scores 5.
            val majorVersion = input.osVersion.substringBefore(".").toIntOrNull() ?: 0
            when {
                majorVersion >= 13 -> 20
                majorVersion >= 11 -> 15
                majorVersion >= 10 -> 10
                majorVersion >= 9  -> 10
                majorVersion >= 8  -> 5
                majorVersion >= 7  -> 5
                majorVersion < 7   -> 5
                else -> 10
            }
        } else {
            10 // Default base score for standard Android OS
        }

        // The total is capped at 70. Device 50 + SIM 30 + OS 20 already reach 100, so
        // masterDeviceScore only matters for weaker devices.
        val calculatedDeviceScore = devicePoints + simPoints + osScore + input.masterDeviceScore
        val deviceScore = if (calculatedDeviceScore > 70) 70 else calculatedDeviceScore

        // 3. Perfil Financiero y Bancarización (Max 150)
        val finTechKeywords = listOf("bcp", "bnb", "mercantil", "union", "prodem", "sol", "fassil", "ganadero", "bisa", "banco")
        val walletKeywords = listOf("wallet", "yape", "tigo", "money", "simple")
        val cryptoKeywords = listOf("binance", "invest", "trading", "stock")
        
        // Counts apps, not keyword hits, so an app matching several keywords counts once. The same
        // app can count in the bank, wallet and crypto tallies at once.
        val bankAppCount = input.deviceApps.count { app -> finTechKeywords.any { app.contains(it, ignoreCase = true) } }
        val walletAppCount = input.deviceApps.count { app -> walletKeywords.any { app.contains(it, ignoreCase = true) } }
        val cryptoAppCount = input.deviceApps.count { app -> cryptoKeywords.any { app.contains(it, ignoreCase = true) } }

        if (input.masterBankerizationScore > 50) {
            strengths.add("Usuario bancarizado (Score Digital: ${input.masterBankerizationScore})")
        } else if (bankAppCount > 0) {
            strengths.add("Usuario bancarizado ($bankAppCount apps bancarias)")
        }

        // Starts from the master score. Wallets add 30 or 50 and any crypto app adds 50, with a
        // cap of 150.
        var bankingScore = input.masterBankerizationScore
        if (walletAppCount >= 2) bankingScore += 50 else if (walletAppCount == 1) bankingScore += 30
        if (cryptoAppCount >= 1) bankingScore += 50
        if (cryptoAppCount > 0) strengths.add("Perfil de inversionista detectado")
        if (bankingScore > 150) bankingScore = 150

        // 4. Historial Transaccional (Max 300)
        var transactionsScore = 0
        if (input.transactions.isNotEmpty()) {
            // The newest transaction is the one with the largest timestamp. Whole days come from
            // Long division, and a timestamp after referenceTimestamp gives a negative count,
            // which scores as recent.
            val lastTransaction = input.transactions.sortedByDescending { it.timestamp }.first()
            val daysSinceLast = (referenceTimestamp - lastTransaction.timestamp) / (1000 * 60 * 60 * 24)
            
            // Valor por actividad reciente (Max 60)
            transactionsScore += when {
                daysSinceLast < 7 -> 60
                daysSinceLast < 15 -> 40
                daysSinceLast < 30 -> 20
                else -> 0
            }
            if (daysSinceLast < 15) strengths.add("Actividad financiera reciente (< 15 días)")

            // Alto volumen movilizado (10 a 100pts)
            val totalVolume = input.transactions.sumOf { it.extractedAmount ?: 0.0 }
            transactionsScore += when {
                totalVolume >= 5000 -> 100
                totalVolume >= 2000 -> 75
                totalVolume >= 500 -> 40
                else -> 10
            }
            if (totalVolume >= 2000) strengths.add("Alto volumen movilizado (Bs ${totalVolume.toInt()})")
            
            // Cantidad de operaciones (10 a 100pts)
            transactionsScore += when {
                input.transactions.size >= 20 -> 100
                input.transactions.size >= 10 -> 70
                input.transactions.size >= 5 -> 35
                else -> 10
            }
        } else {
            riskFactors.add("Sin historial de transacciones detectado")
        }
        // The three parts sum to at most 60 + 100 + 100 = 260.
        if (transactionsScore > 300) transactionsScore = 300

        // 5. Estabilidad (Max 130)
        var stabilityScore = (input.masterStabilityScore / 2).coerceAtMost(50) // 0-50
        
        // Lógica diferenciada por actividad económica:
        // Actividades móviles (MOTOTAXISTA, TAXISTA, CHOFER_MICRO, DELIVERY, COMERCIANTE)
        //   → se premia el uso de datos móviles
        // Resto de actividades
        //   → se premian porcentajes altos de WiFi
        
        val mobileActivities = listOf("MOTOTAXISTA", "TAXISTA", "CHOFER_MICRO", "DELIVERY", "COMERCIANTE")
        val isMobileActivity = input.actividadEconomica in mobileActivities
        // Assumes wifiPercentage lies in 0..100.
        val mobilePercentage = 100 - input.wifiPercentage
        
        val connectionPoints = if (isMobileActivity) {
            // Para actividades móviles: premiar uso de datos móviles
            // Lógica INVERTIDA: menos WiFi = mejor perfil de actividad
            when {
                mobilePercentage >= 60 -> 30  // Ideal: uso activo de móvil (max puntos)
                mobilePercentage >= 40 -> 25   // Bueno: datos significativos
                mobilePercentage >= 20 -> 15   // Regular: algo de móvil (puntos medios)
                else -> 0                      // Bajo: muy poco móvil para actividad móvil (cero puntos)
            }
        } else {
            // Para actividades sedentarias: premiar altos porcentajes de WiFi
            when {
                input.wifiPercentage >= 80 -> 30  // Ideal: mucho WiFi (max puntos)
                input.wifiPercentage >= 50 -> 20   // Bueno: moderado WiFi (puntos medios)
                input.wifiPercentage >= 20 -> 10   // Regular: poco WiFi
                else -> 5                           // Bajo: muy poco WiFi (inconsistente con sedentario)
            }
        }
        
        stabilityScore += connectionPoints
        
        if (isMobileActivity && mobilePercentage >= 60) {
            strengths.add("Alto uso de datos móviles ($mobilePercentage%) — coherente con actividad '${input.actividadEconomica}'")
        } else if (!isMobileActivity && input.wifiPercentage >= 80) {
            strengths.add("Alta conexión WiFi (${input.wifiPercentage}%) — estabilidad de hogar/trabajo")
        }
        
        // Puntos por estabilidad de ubicación y estabilidad maestra
        val locationPoints = (input.locationStability * 50).toInt() + (input.masterStabilityScore * 0.5).toInt()
        stabilityScore += locationPoints
        if (input.locationStability >= 0.7) strengths.add("Ubicación estable (trabajo/casa consistente)")
        if (input.masterStabilityScore > 60) strengths.add("Estabilidad digital alta (WiFi/Fotos/Antigüedad)")
        else if (input.locationStability < 0.3 && input.masterStabilityScore < 40) riskFactors.add("Ubicación inestable detectada")
        
        // The first true branch wins, so a utility bill outranks photo history even when both are
        // present.
        val residenceScore = when {
            input.hasUtilityBill -> {
                strengths.add("Domicilio verificado (Servicios Básicos)")
                50 // Nivel Bueno/Excelente
            }
            input.photoHistoryVerified -> {
                strengths.add("Arraigo confirmado por metadatos (Fotos Antiguas)")
                30 // Nivel Medio
            }
            // An empty history scores 0 and the minimum non-empty history scores 20, so reaching
            // 50 requires recent activity or volume.
            transactionsScore >= 50 -> { 
                // Estabilidad Laboral/Financiera compensa falta de recibos
                strengths.add("Estabilidad Laboral/Transaccional (Compensa falta de Servicios Básicos)")
                20 // Nivel Bajo/Medio
            }
            else -> {
                riskFactors.add("Domicilio no verificado")
                0 
            }
        }
        stabilityScore += residenceScore
        
        // 3.1 Solvencia Patrimonial (Bonus por ahorros/balance promedio)
        if (input.avgBalance > 5000) {
            val balanceBonus = if (input.avgBalance > 15000) 100 else 50
            stabilityScore += balanceBonus
            strengths.add("Alta Solvencia Patrimonial (Saldo Promedio: Bs ${input.avgBalance.toInt()})")
        }
        
        if (stabilityScore > 130) stabilityScore = 130

        // 6. Perfil de Contactos (Max 50)
        val contactsScore = when {
            input.contactCount >= 100 -> 30
            input.contactCount >= 50 -> 20
            input.contactCount >= 20 -> 10
            // Counts from 10 to 19 match no branch and fall to the final 5.
            input.contactCount < 10 -> { 
                // Si tiene pocos contactos pero SÍ tiene actividad transaccional (Freelancer/Trabajo)
                if (transactionsScore > 0) {
                    strengths.add("Perfil Trabajo: Pocos contactos pero con actividad económica")
                    5
                } else {
                    riskFactors.add("Pocos contactos en agenda (< 10)")
                    0 
                }
            }
            else -> 5
        }
        
        // Bonus por nombres completos
        val nameBonus = if (input.contactCount > 0) {
            val qualityRatio = input.contactsWithRealNames.toDouble() / input.contactCount
            when {
                qualityRatio >= 0.7 -> 20  // >=70% nombres completos
                qualityRatio >= 0.5 -> 10  // >=50% nombres completos
                else -> 0
            }
        } else 0
        
        val totalContactsScore = contactsScore + nameBonus
        // nameBonus > 0 implies contactCount > 0, so this division is guarded.
        if (nameBonus > 0) strengths.add("Agenda bien organizada (${(input.contactsWithRealNames.toDouble() / input.contactCount * 100).toInt()}% nombres completos)")
        // The maximum reachable is 30 + 20 = 50.
        val finalContactsScore = if (totalContactsScore > 50) 50 else totalContactsScore

        // 7. Análisis de Flujo de Caja (Max 300) y Predictibilidad de Ingresos (Hasta 200)
        // Fracción del ingreso que se considera neta según la actividad
        val activityDiscounts = mapOf(
            "MOTOTAXISTA" to 0.55, // 45% discount
            "CHOFER_MICRO" to 0.35, // 65% discount
            "TAXISTA" to 0.45,     // 55% discount
            "DELIVERY" to 0.60,    // 40% discount
            "COMERCIANTE" to 1.00,  // No discount
            "ASALARIADO" to 1.00,  // Net salary is direct
            "INDEPENDIENTE" to 0.40,
            "OTRO" to 0.30
        )

        val dependentsCostMap = mapOf(
            0 to 1000.0,
            1 to 1700.0,
            2 to 2300.0,
            3 to 2700.0,
            4 to 3200.0
        )

        // Activities missing from the map use 0.3, the same as OTRO.
        val netIncomeFactor = activityDiscounts[input.actividadEconomica] ?: 0.3
        // Dependents above 4 use the 4-dependent cost. A negative count misses the map and uses Bs
        // 2500.
        val baseCost = dependentsCostMap[input.dependientes.coerceAtMost(4)] ?: 2500.0

        // Calcular spanDias
        val spanDias = run {
            val tsList = input.transactions.sortedBy { it.timestamp }
            if (tsList.size < 2) 0L
            else {
                var span = (tsList.last().timestamp - tsList.first().timestamp) / (1000L * 60 * 60 * 24)
                if (span == 0L && input.pdfLastTransactionDate > input.pdfFirstTransactionDate) {
                    // Fallback to the statement's date range if the SMS span is 0
                    span = (input.pdfLastTransactionDate - input.pdfFirstTransactionDate) / (1000L * 60 * 60 * 24)
                }
                if (span <= 0L) 1L 
                else span
            }
        }

        // Ajustar flujo por estacionalidad si spanDias >= 60
        val monthlyInflowRaw = input.monthlyInflow.coerceAtLeast(0.0)
        val monthlyInflowAdjusted = if (spanDias >= 60 && input.transactions.isNotEmpty()) {
            val ultimos30 = referenceTimestamp - (1000L * 60 * 60 * 24 * 30)
            val inUltimos30 = input.transactions
                .filter { it.timestamp >= ultimos30 }
                .sumOf { it.extractedAmount ?: 0.0 }
            val totalAll = input.transactions.sumOf { it.extractedAmount ?: 0.0 }
            if (totalAll > 0) {
                (inUltimos30 / totalAll / (30.0 / spanDias)).coerceIn(0.5, 1.5) * monthlyInflowRaw
            } else {
                monthlyInflowRaw
            }
        } else monthlyInflowRaw

        // Con historial < 60d se usa el ingreso declarado si existe; en otro caso el flujo ajustado
        val baseMonthlyIncome = if (spanDias >= 60) monthlyInflowAdjusted else (if (input.declaredIncome > 0) input.declaredIncome else monthlyInflowAdjusted)
        // Example: Bs 3000 for MOTOTAXISTA × 0.55 = Bs 1650, minus Bs 1700 for one dependent,
        // gives -Bs 50. A non-positive slack sends the applicant to seed credit further down.
        val netEstimatedIncome = baseMonthlyIncome * netIncomeFactor
        var availableAfterCost = netEstimatedIncome - baseCost

        // Cuota máxima: 35% de la holgura
        val maxInstallment35 = if (availableAfterCost > 0) 0.35 * availableAfterCost else 0.0

        // Cobertura del flujo observado frente al ingreso declarado (o a los gastos base)
        val flowRatio = if (input.declaredIncome > 0 && monthlyInflowRaw > 0)
            (monthlyInflowRaw / input.declaredIncome).coerceAtMost(1.0)
        else if (input.declaredIncome > 0)
            0.0
        else if (monthlyInflowRaw > baseCost)
            1.0
        else (monthlyInflowRaw / baseCost).coerceIn(0.1, 1.0)

        // La cobertura solo ajusta la cuota si el historial es < 60d
        val flowCoverageFactor = if (spanDias >= 60) 1.0 else flowRatio.coerceIn(0.1, 1.0)
        val maxInstallment = maxInstallment35 * flowCoverageFactor

        var creditStatusMessageFlow = ""
        var isSeedCreditFlow = false

        // An incomplete history takes precedence over the coverage test, so its message is the one
        // kept. Both cases set isSeedCreditFlow, which later overrides the score-based amount.
        if (!input.canProceed) {
            // Crédito Semilla
            isSeedCreditFlow = true
            creditStatusMessageFlow = "Crédito Semilla: Historial incompleto (ningún banco con 3 meses consecutivos). Aprobado para microcrédito semilla de prueba."
        } else if (input.declaredIncome > 0 && flowRatio < 0.10) {
            // Crédito Semilla
            isSeedCreditFlow = true
            creditStatusMessageFlow = "Crédito Semilla: El flujo transaccional observado (Bs ${monthlyInflowRaw.toInt()}/mes) no alcanza ni el 10% de lo declarado (Bs ${input.declaredIncome.toInt()}/mes). Aprobado para microcrédito semilla de prueba."
        } else {
            // Normal path
            if (flowCoverageFactor < 1.0 && input.declaredIncome > 0) {
                riskFactors.add("Cobertura de flujo: ${(flowRatio * 100).toInt()}% — Flujo observado Bs ${monthlyInflowRaw.toInt()}/mes vs declarado Bs ${input.declaredIncome.toInt()}/mes. Monto ajustado al ${(flowCoverageFactor * 100).toInt()}%.")
            }
        }

        // 7.1 Puntaje de Income Strength (Fuente única) (Max 100)
        var incomePredictabilityScore = 0
        
        // An inflow of at least 30% of declared income earns 40. Between 10% and 30% earns 5, and
        // below 10% earns nothing. Without declared income this step adds nothing.
        if (input.declaredIncome > 0 && monthlyInflowRaw >= input.declaredIncome * 0.3) {
            incomePredictabilityScore += 40 // base sustancial si MATCH fuerte
            strengths.add("Flujo mensualizado consistente con ingreso declarado")
        } else if (input.declaredIncome > 0) {
            val ratio = monthlyInflowRaw / input.declaredIncome
            if (ratio < 0.10) {
                riskFactors.add("Flujo observado CRÍTICO: flujo mensualizado (Bs ${monthlyInflowRaw.toInt()}/mes) es solo ${(ratio * 100).toInt()}% del ingreso declarado")
                incomePredictabilityScore += 0
            } else {
                riskFactors.add("Flujo observado mensualizado bajo vs. Ingreso declarado (${(ratio * 100).toInt()}%)")
                incomePredictabilityScore += 5 // base baja
            }
        }
        
        val historyPoints = if (spanDias >= 60) {
            strengths.add("Historial transaccional de ${spanDias}d (≥ 60d)")
            60
        } else if (spanDias >= 30) {
            30
        } else {
            riskFactors.add("Historial transaccional corto (${spanDias}d)")
            0
        }
        incomePredictabilityScore += historyPoints

        // Non-positive slack scores 0 regardless of the installment thresholds.
        val paymentCapacityPoints = if (availableAfterCost <= 0.0) {
            riskFactors.add("Holgura negativa: ingresos estimados no cubren gastos base")
            0
        } else if (maxInstallment >= 1000) {
            strengths.add("Alta capacidad de pago (cuota máx: Bs ${maxInstallment.toInt()})")
            200
        } else if (maxInstallment >= 500) {
            strengths.add("Buena capacidad de pago (cuota máx: Bs ${maxInstallment.toInt()})")
            150
        } else if (maxInstallment >= 200) {
            80
        } else if (maxInstallment >= 50) {
            40
        } else {
            riskFactors.add("Capacidad de pago muy limitada (Cuota máx < Bs 50)")
            10
        }

        // At most 40 + 60 + 200 = 300.
        var capacityPoints = incomePredictabilityScore + paymentCapacityPoints

        // 7.2 Análisis de Ratio Gastos/Ingresos (penalización: se descuentan los puntos por historial)
        if (input.monthlyExpense > 0 && input.monthlyInflow > 0) {
            val expenseRatio = input.monthlyExpense / input.monthlyInflow
            when {
                expenseRatio > 5.0 -> {
                    riskFactors.add("Ratio crítico: egresos ${String.format(Locale.US, "%.1f", expenseRatio)}x los ingresos (Bs ${input.monthlyExpense.toInt()}/mes vs Bs ${input.monthlyInflow.toInt()}/mes). Posible uso de ahorros.")
                    // Only the history points are removed, clamped at 0. Payment-capacity and
                    // income points stay.
                    capacityPoints = (capacityPoints - historyPoints).coerceAtLeast(0)
                }
                expenseRatio > 3.0 -> {
                    riskFactors.add("Egresos muy altos vs ingresos (${String.format(Locale.US, "%.1f", expenseRatio)}x). Bs ${input.monthlyExpense.toInt()}/mes vs Bs ${input.monthlyInflow.toInt()}/mes")
                    capacityPoints = (capacityPoints - historyPoints).coerceAtLeast(0)
                }
                expenseRatio > 1.5 -> {
                    riskFactors.add("Gastos superiores a ingresos (${String.format(Locale.US, "%.1f", expenseRatio)}x)")
                    // Sin penalización en este rango
                }
            }
        } else if (input.monthlyInflow == 0.0 && input.monthlyExpense > 0) {
            riskFactors.add("Sin ingresos observados. Solo se detectan egresos.")
            capacityPoints = (capacityPoints - historyPoints).coerceAtLeast(0)
        }

        val cashflowScore = capacityPoints.coerceAtMost(300)
        val profileBonusScore = 0  // Bonificación por tipo de perfil desactivada

        // === DETECCIÓN DE PERFIL ECONÓMICO ===
        val profileMessages = mutableListOf<String>()
        // Detector failures are printed and scoring continues. The profile only adds a risk
        // message and does not change any score.
        try {
            val profile = EconomicProfileDetector().detectProfile(
                input.transactions,
                input.installedFinancialApps,
                input.appsAge
            )

            // Mensajes por perfil débil
            when (profile.profile) {
                EconomicProfile.RENTISTA,
                EconomicProfile.SIN_ACTIVIDAD -> {
                    if (input.monthlyInflow < 800) {
                        riskFactors.add("Sin actividad económica verificable. Ingresos < Bs 800/mes.")
                    }
                }
                // Gig y Freelancer son perfiles válidos — sin penalización
                else -> {}
            }
        } catch (e: Exception) {
            println("Error detecting economic profile: ${e.message}")
        }

        
        // Component caps sum to 70 + 150 + 300 + 130 + 50 + 300 = 1000. Adding the fixed 40 and up
        // to 30 of activity bonus reaches 1070 before the 0..1040 clamp.
        val baseScore = deviceScore + bankingScore + transactionsScore + stabilityScore + finalContactsScore + cashflowScore
        
        // === BONIFICACIÓN POR VERIFICACIÓN DE ACTIVIDAD EN EL DISPOSITIVO ===
        // Se buscan apps asociadas al oficio declarado; su uso activo suma más puntos.
        val rideApps      = listOf("indrive", "indriver", "yango", "uber", "bolt", "didi")
        val deliveryApps  = listOf("pedidosya", "rappi", "courier", "logistics")
        val financialApps = listOf("bcp", "bnb", "mercantil", "union", "prodem", "sol", "fassil",
                                   "ganadero", "bisa", "banco", "wallet", "yape", "tigo",
                                   "money", "simple")

        val expectedApps: List<String>? = when (input.actividadEconomica) {
            "MOTOTAXISTA", "TAXISTA",
            "CHOFER_MICRO"         -> rideApps
            "DELIVERY"             -> deliveryApps
            "ASALARIADO",
            "INDEPENDIENTE",
            "COMERCIANTE"          -> financialApps
            else                   -> null
        }

        // Activities without an expected list never earn the bonus.
        val hasExpectedApp = expectedApps?.any { appPackage ->
            input.deviceApps.any { it.contains(appPackage, ignoreCase = true) }
        } ?: false

        // Puntuación según apps de plataforma + uso activo
        var activityVerificationBonus = if (hasExpectedApp) {
            // -1 marks unavailable usage data, and mere installation earns 10.
            if (input.appUsageScore != -1) {
                when {
                    input.appUsageScore >= 60 -> 30  // uso alto en app de plataforma
                    input.appUsageScore >= 30 -> 20  // uso moderado
                    else                      -> 10  // app presente, uso bajo
                }
            } else 10  // OS restringe UsageStats — instalación comprobada
        } else {
            // No se penaliza la actividad si no hay apps de plataforma,
            // solo alertamos en riskFactors para que el analista tenga contexto.
            if (input.actividadEconomica in listOf("MOTOTAXISTA", "TAXISTA", "CHOFER_MICRO", "DELIVERY"))
                riskFactors.add("Declara actividad '${input.actividadEconomica}' pero no se encontraron apps esperadas instaladas.")
            0
        }

        // === PENALIZACIÓN POR PERFIL ECONÓMICAMENTE INCOMPATIBLE ===
        // Si declara actividad móvil pero apenas usa datos móviles (<20%) y la bonificación por actividad
        // es baja (<20), se descuentan 30 puntos de esa bonificación.
        val mobileUsagePercent = 100 - input.wifiPercentage
        
        val mobileActivitiesLocal = listOf("MOTOTAXISTA", "TAXISTA", "CHOFER_MICRO", "DELIVERY", "COMERCIANTE")
        val isMobileActivityForPenalty = input.actividadEconomica in mobileActivitiesLocal

        // The -30 applies to a bonus of at most 10 here, so the result is -20 or -30. It is
        // clamped to 0 on the next step, which means it can erase the activity bonus but never
        // lowers the base score.
        if (isMobileActivityForPenalty && mobileUsagePercent < 20 && activityVerificationBonus < 20) {
             riskFactors.add("Actividad '${input.actividadEconomica}' requiere movilidad, pero uso de datos móviles es muy bajo ($mobileUsagePercent%) y no hay uso activo de apps. Posible perfil no verificable (Fuerte penalización: -30 pts)")
             activityVerificationBonus -= 30
        }

        // Clamps at 0, so a negative verification bonus never subtracts from the base score.
        val activityTotalBonus = (profileBonusScore + activityVerificationBonus).coerceAtLeast(0)

        // Traza de la decisión de bonificación
        println("BONUS DECISION: profileBonusScore=$profileBonusScore, activityVerificationBonus=$activityVerificationBonus, winner=max(${maxOf(0, activityTotalBonus)})")

        // Already non-negative after the clamp above.
        val finalActivityBonus = maxOf(0, activityTotalBonus)
        if (finalActivityBonus > 0) {
            strengths.add("Actividad verificada (Antigüedad/Uso): +${finalActivityBonus} pts")
        }

        // Bonificación base fija
        val baseBonus = 40

        val totalBeforeCap = baseScore + baseBonus + finalActivityBonus

        // Preparar un resumen para el ScoringResult
        val financialSummary = "Ingreso Neto Est.: Bs ${netEstimatedIncome.toInt()} | " +
                "Gastos Base: Bs ${baseCost.toInt()} | " +
                "Holgura: Bs ${availableAfterCost.toInt()} | " +
                "Cuota Máx (35%): Bs ${maxInstallment.toInt()}"

        // 8. Decisión de Crédito (RANGO 0-1040)
        val finalScore = totalBeforeCap.coerceIn(0, 1040)

        // Tasas mensuales para el cálculo inverso del monto máximo
        val rateMonthlyBase = 0.015 // 18% anual
        val rateMonthlyP2P = 0.03  // 36% anual P2P

        val isP2P = input.destinoCredito == "PERSONAL_P2P"
        
        val monthlyRate = if (isP2P) rateMonthlyP2P else rateMonthlyBase
        val defaultTerms = if (isP2P) 6 else 12

        // Fórmula cuota máxima permitida con P (capital) y R (tasa), N (cuotas)
        // P = (MAX_CUOTA * (1 - (1 + R)^-N)) / R
        // MAX_CUOTA = P * R / (1 - (1 + R)^-N)
        val pwDenom = 1 - (1 + monthlyRate).pow(-defaultTerms)
        val maxLoanAmount = if (maxInstallment > 0.0 && monthlyRate > 0.0) {
            (maxInstallment * pwDenom) / monthlyRate
        } else 0.0

        // Monto según tramo de puntaje
        val loanAmount = when {
            finalScore >= 800 -> maxLoanAmount * 1.0 // 100% P
            finalScore >= 650 -> maxLoanAmount * 0.9 // 90% P
            finalScore >= 500 -> maxLoanAmount * 0.7 // 70% P
            finalScore >= 300 -> maxLoanAmount * 0.4 // 40% P (Conditional)
            else -> 0.0 // Rejected
        }

        val status: CreditStatus
        val statusMessage: String
        val finalRecommendedAmount: Double
        val creditScore: Int

        // === Lógica principal de ELEGIBILIDAD estricta con Crédito Semilla ===
        if (isSeedCreditFlow || availableAfterCost <= 0.0) {
            status          = CreditStatus.SEED_CREDIT
            statusMessage   = if (isSeedCreditFlow) creditStatusMessageFlow else "Crédito Semilla: Capacidad de pago insuficiente (holgura negativa o nula). Aprobado para microcrédito semilla de prueba."
            finalRecommendedAmount = 200.0  // Crédito Semilla fixed amount
            creditScore     = finalScore.coerceAtMost(400)
        } else if (maxInstallment <= 0.0 || loanAmount <= 0.0) {
            // CUOTA MAXIMA <= 0 => No califica para crédito tradicional
            status          = CreditStatus.REJECTED
            // With a positive installment, the amount is zero only because the score is under 300.
            statusMessage   = if (maxInstallment > 0.0) "Por el momento no cumples con el perfil requerido."
                else "Sin capacidad de pago. Egresos: Bs ${input.monthlyExpense.toInt()}/mes | Ingresos: Bs ${input.monthlyInflow.toInt()}/mes. No califica para crédito."
            finalRecommendedAmount     = 0.0
            creditScore     = finalScore.coerceAtMost(400)
        } else {
            // === MODELO TRADICIONAL (solo si tiene historial suficiente y capacidad positiva) ===
            finalRecommendedAmount = loanAmount

            status = when {
                isManipulationDetected -> CreditStatus.REJECTED
                // A score of 650 or more with an amount under Bs 500 does not pre-approve; it
                // falls through to CONDITIONAL.
                finalScore >= 650 && finalRecommendedAmount >= 500 -> CreditStatus.PRE_APPROVED
                finalScore >= 500 -> CreditStatus.CONDITIONAL
                finalScore >= 300 -> CreditStatus.CONDITIONAL
                else -> CreditStatus.REJECTED
            }

            statusMessage = when {
                isManipulationDetected -> "Rechazado: Se detectaron manipulaciones o autotransferencias en el historial."
                else -> when {
                    finalScore >= 800 -> "¡Excelente! Perfil crediticio sobresaliente."
                    finalScore >= 650 -> "¡Muy bien! Tienes un buen perfil crediticio."
                    finalScore >= 500 -> "Perfil regular. Aprobación con condiciones."
                    finalScore >= 300 -> "Perfil bajo. Requiere garantía adicional."
                    else -> "Por el momento no cumples con el perfil requerido."
                }
            }
            creditScore     = finalScore
        }

        // --- Validaciones de Cuenta y Ubicación para la UI ---
        val accountValidation = when {
            // Only a holder name that passed the rules above was compared with the applicant.
            !validBankAccountName.isNullOrEmpty() -> "Titular Validado: $validBankAccountName"
            !input.googleAccountEmail.isNullOrEmpty() -> "Cuenta Google: ${input.googleAccountEmail}"
            !input.contactName.isNullOrEmpty() -> "Identidad: Validada (Agenda: ${input.contactName})"
            else -> "Pendiente: Identidad no verificada"
        }

        val locationVerification = if (!input.detectedCity.isNullOrEmpty()) {
            "Ubicación Actual: ${input.detectedCity} (Uso de WiFi [30d]: ${(input.locationStability * 100).toInt()}%)"
        } else {
            "Ubicación: No disponible (GPS apagado)"
        }

        // === MATRIZ DE TASAS ANUALES POR TIPO DE CRÉDITO ===
        // Tasas por score y destino
        val isProductivo = input.destinoCredito == "PRODUCTIVO"
        val isComercio   = input.destinoCredito == "COMERCIO"
        val isConsumo    = input.destinoCredito == "CONSUMO"
        val isHighScore  = finalScore >= 650
        val isMidScore   = finalScore >= 500

        // These are annual fractions; the monthly rate comes from dividing by 12. P2P's 0.36 / 12
        // = 0.03 per month.
        val annualInterestRate = if (!isSeedCreditFlow && availableAfterCost > 0) {
            when {
                isP2P -> 0.36 // P2P: 3% mensual
                isProductivo -> 0.115 // Productivo: 11.5%
                isComercio && isHighScore -> 0.15 // Comercio con garantía: 15%
                isComercio && isMidScore -> 0.18 // Comercio con garantía prendaria: 18%
                isComercio -> 0.24 // Comercio SIN garantía hipotecaria: 24%
                isConsumo && isHighScore -> 0.18 // Consumo preferencial: 18%
                isConsumo && isMidScore -> 0.24 // Consumo estándar: 24%
                else -> 0.285 // Consumo alto riesgo: 28.5%
            }
        } else {
            0.18 // Crédito semilla fijo 18%
        }

        val rateExplainStr = when {
            isSeedCreditFlow || availableAfterCost <= 0 -> "18.0% anual (Tasa fija Crédito Semilla)"
            isP2P -> "3.0% mensual — tope legal Cód. Civil Bolivia (Art. 409)"
            isProductivo -> "11.5% anual (Productivo — ASFI regulado)"
            isComercio -> if (isHighScore) "15.0% anual (con garantía hipotecaria)"
                          else if (isMidScore) "18.0% anual (con garantía prendaria)"
                          else "24.0% anual (sin garantía hipotecaria)"
            isConsumo -> if (isHighScore) "18.0% anual (Consumo preferencial)"
                         else if (isMidScore) "24.0% anual (Consumo estándar)"
                         else "28.5% anual (Consumo alto riesgo)"
            else -> "28.5% anual (Consumo alto riesgo)"
        }
        val rateRefLegalStr = when {
            isP2P -> "Ref: Art. 409 Cód. Civil · Ley N° 76 · Prohibición Usura Cód. Penal"
            else -> "Ref: Tarifario BancoFIE / BancoSol vigente 2026"
        }

        // === CALCULAR OPCIONES DE PLAZO PERSONALIZADAS ===
        // Para cada plazo se calcula la cuota del monto recomendado con la tasa mensual (annualInterestRate / 12.0)
        val monthlyInterestRateCalc = annualInterestRate / 12.0
        val availableTerms = if (isP2P) listOf(3, 6, 12) else listOf(6, 12, 24, 36)
        val creditOptions = availableTerms.map { termMonths ->
            val termMonthlyPayment = calcPmt(finalRecommendedAmount, monthlyInterestRateCalc, termMonths)

            val termTotalCost     = termMonths * termMonthlyPayment
            // With no recommended amount, both interest and total cost are reported as 0.
            val termInterestCost  = if (finalRecommendedAmount > 0.0) termTotalCost - finalRecommendedAmount else 0.0

            CreditOption(
                termMonths,
                annualInterestRate,
                monthlyInterestRateCalc,
                termMonthlyPayment,
                termInterestCost,
                if (finalRecommendedAmount > 0.0) termTotalCost else 0.0
            )
        }

        // Usar la opción de 12 meses como la recomendada
        val recommendedOption = creditOptions.first { it.termMonths == 12 }

        // === CONSEJOS PERSONALIZADOS ===
        val advises = mutableListOf<String>()
        
        // Consejos según los componentes con puntaje bajo
        if (bankingScore < 100) {
            advises.add("Abre una Billetera Móvil (Tigo Money, Yape o Billetera Sol) para iniciar tu historial.")
            if (bankAppCount == 0) {
                advises.add("Descarga la app de tu banco para mejorar tu puntaje digital.")
            }
        }
        
        if (transactionsScore < 100) {
            advises.add("Intenta realizar movimientos más frecuentes, aunque sean montos pequeños.")
            if (input.transactions.isEmpty()) {
                advises.add("Tu historial de SMS no muestra transacciones recientes.")
            }
        }

        if (stabilityScore < 80) {
            advises.add("Mantén tu celular encendido y con batería para demostrar estabilidad.")
            if (!input.hasUtilityBill) {
                advises.add("Regulariza algún servicio básico (Luz/Agua) a tu nombre.")
            }
        }

        if (finalContactsScore < 50) {
            advises.add("Organiza tus contactos guardándolos con Nombre y Apellido.")
            if (input.contactCount < 20) {
                advises.add("Una agenda con pocos contactos puede limitar tu evaluación.")
            }
        }

        if (cashflowScore < 30 && input.declaredIncome > 0) {
            advises.add("Tus movimientos bancarios no reflejan el total de tus ingresos declarados.")
        }

        // Tasa efectiva anual a partir de la tasa mensual
        val effectiveAnnualRate = Math.pow(1 + monthlyInterestRateCalc, 12.0) - 1.0

        return ScoringResult(
            score = creditScore,
            maxAmount = finalRecommendedAmount,
            status = status,
            message = statusMessage,
            deviceScore = deviceScore,
            bankerizationScore = bankingScore,
            behaviorScore = transactionsScore,
            stabilityScore = stabilityScore,
            socialScore = finalContactsScore,
            incomeScore = cashflowScore,
            capacidadPagoDetail = financialSummary,
            risksFound = riskFactors,
            positiveFactors = strengths,
            identityVerification = accountValidation,
            locationStatus = locationVerification,
            diasCubiertos = spanDias,
            ingresoMensualBruto = monthlyInflowRaw,
            creditTermMonths = recommendedOption.termMonths, // plazo recomendado como destacado
            monthlyPayment = recommendedOption.monthlyPayment,
            totalInterest = recommendedOption.totalInterest,

            annualRate = annualInterestRate,
            monthlyRate = monthlyInterestRateCalc,
            totalCreditCost = recommendedOption.totalCost,

            rateLabel = rateExplainStr,
            rateReference = rateRefLegalStr,

            teaASFI = effectiveAnnualRate,
            scoreWasCapped = finalScore > 400 && creditScore <= 400,
            creditOptions = creditOptions,
            economicProfile = null,
            profileIndicators = profileMessages,
            profileBonusScore = 0,
            financialAdvice = advises,
            debugRawSpanDays = input.rawSpanDays,
            debugContactMatchScore = input.contactMatchScore,
            debugIncomeAdequacyScore = paymentCapacityPoints,
            debugIncomeConfidenceScore = incomePredictabilityScore,
            debugPurgedTransactions = input.purgedTransactions
        )
    }

    /**
     * Standard level-payment formula. Example: Bs 5000 at 0.015 over 12 months gives 5000 × 0.015
     * × 1.1956 / 0.1956 ≈ Bs 458.4 per month. A zero or negative principal or rate returns 0. The
     * terms used here are 3 to 36, so power - 1 stays positive.
     */
    private fun calcPmt(principal: Double, monthlyRate: Double, periods: Int): Double {
        if (principal <= 0.0 || monthlyRate <= 0.0) return 0.0
        val power = (1 + monthlyRate).pow(periods)
        return principal * (monthlyRate * power) / (power - 1)
    }

    companion object {
        private const val ECONOMIC_PROFILE_BONUS_ENABLED = false
    }
}
