package com.drabevel.collector.domain.scoring

/**
 * Only the score, amount, status, message, the six category scores, the risk and positive-factor
 * lists, identity and location text are required. Every other field has a default, so a result
 * built without credit terms reports zero payment and rates with a 12-month term. As a data class,
 * equality and copy cover every field, including the debug lists.
 */
data class ScoringResult(
    val score: Int,
    val maxAmount: Double,
    val status: CreditStatus,
    val message: String,
    
    // 6 Categorías de scoring
    val deviceScore: Int,
    val bankerizationScore: Int,
    val behaviorScore: Int,
    val stabilityScore: Int,
    val socialScore: Int,
    val incomeScore: Int,
    
    val destinoCredito: String = "",
    val capacidadPagoDetail: String = "", 
    
    // Detalles adicionales
    val risksFound: List<String>,
    val positiveFactors: List<String>,
    val identityVerification: String,
    val locationStatus: String,
    val diasCubiertos: Long = 0,
    val ingresoMensualBruto: Double = 0.0,
    
    // Términos del crédito
    val creditTermMonths: Int = 12,
    val monthlyPayment: Double = 0.0,      // Pago mensual
    val totalInterest: Double = 0.0,       // Interés total
    
    // Información del cálculo
    val annualRate: Double = 0.0,          // Tasa anual aplicada (TEA)
    val monthlyRate: Double = 0.0,         // Tasa mensual aplicada (TEM)
    val totalCreditCost: Double = 0.0,     // Costo total del crédito
    val rateLabel: String = "",            // Nombre de la tasa aplicada
    val rateReference: String = "",        // Fundamento de la tasa
    val teaASFI: Double = 0.0,             // TEA referencial ASFI
    val scoreWasCapped: Boolean = false,   // Si el score fue limitado
    
    // Multi-rate credit options
    val creditOptions: List<CreditOption> = emptyList(),
    
    // Análisis de perfil económico
    val economicProfile: String? = null,
    val profileConfidence: String? = null,
    val profileDescription: String? = null,
    val profileIndicators: List<String> = emptyList(),
    val profileBonusScore: Int = 0,              // Bonus de perfil

    // Consejos financieros
    val financialAdvice: List<String> = emptyList(),

    // Debug/Analytics
    val debugRawSpanDays: Long = 0,
    val debugContactMatchScore: Int = 0,
    val debugIncomeAdequacyScore: Int = 0,
    val debugIncomeConfidenceScore: Int = 0,
    val debugPurgedTransactions: List<String> = emptyList()
)
