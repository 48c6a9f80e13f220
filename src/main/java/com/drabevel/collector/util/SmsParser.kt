package com.drabevel.collector.util

import com.drabevel.collector.data.models.TransactionType

/**
 * Keyword lists are lowercase and bank keys uppercase because each list is matched against a body
 * that has been lowercased or uppercased to match.
 */
object SmsParser {
    
    // Regex para detectar montos con prefijo (Bs. X,XX)
    private val AMOUNT_REGEX = Regex("""bs\.?\s*([\d,.]*\d)""", RegexOption.IGNORE_CASE)
    
    // Una coma seguida de uno o dos dígitos finales es la coma decimal (X,XX)
    private val DECIMAL_COMMA_REGEX = Regex(""",\d{1,2}$""")

    // Regex para montos con "bs" al final
    private val AMOUNT_SUFFIX_REGEX = Regex("""(\d+(?:[.,]\d+)?)\s*bs\.?""", RegexOption.IGNORE_CASE)
    
    // Palabras clave para ingresos - en minúsculas para comparación
    private val INCOME_KEYWORDS = listOf(
        "recibiste", "deposito", "abono", "transferencia recibida",
        "acreditacion", "ingreso"
    )
    
    // Palabras clave para egresos - en minúsculas para comparación
    private val EXPENSE_KEYWORDS = listOf(
        "compra", "pago", "retiro", "transferencia enviada", "debito", "cargo",
        "gasto", "adquiriste", "recargaste", "compraste", "su recarga de"
    )
    
    // Palabras clave sobre SALDO - en minúsculas para comparación
    private val BALANCE_KEYWORDS = listOf(
        "saldo", "disponible", "cuenta", "balance"
    )
    
    // Identificadores de bancos
    private val BANK_IDENTIFIERS = mapOf(
        "BANCOSOL" to "Banco Sol",
        "BNB" to "Banco Nacional de Bolivia",
        "BCP" to "Banco de Crédito",
        "BMSC" to "Banco Mercantil Santa Cruz",
        "FIE" to "Banco FIE",
        "UNION" to "Banco Unión",
        "GANADERO" to "Banco Ganadero",
        "FASSIL" to "Banco Fassil",
        "ECONOMICO" to "Banco Económico",
        "TIGO" to "Tigo Money",
        "ENTEL" to "Billetera Entel",
        "SIMPLE" to "Banco Simple",
        "YAPE" to "Yape",
        "SOLI" to "Yape (ex-Soli)",
        "10004" to "Entel Prepago"
    )
    
    // Palabras clave que EXCLUYEN un mensaje (promociones, publicidad)
    private val EXCLUDED_KEYWORDS = listOf(
        "disfruta", "compra tu", "compra el", "compra la", 
        "te llamo", "te llamó",
        "oferta", "solicitado", "código", "evita el corte"
    )
    
    /**
     * Extrae el monto del mensaje
     * Busca patrones como: Bs. X, bs X, X bs
     */
    fun extractAmount(smsBody: String): Double? {
        // Intentar patrón con prefijo (bs.)
        val matchResult = AMOUNT_REGEX.find(smsBody)
        // If the prefix capture does not parse (e.g. "1.2.3"), fall through to the
        // suffix pattern instead of returning null.
        if (matchResult != null) {
            // A comma before one or two final digits is the decimal mark: "Bs. 12,50" → 12.5 and
            // "Bs. 1.250,50" → 1250.5. Other commas group thousands: "Bs. 1,250.50" → 1250.5.
            val cleanValue = toDecimal(matchResult.groupValues[1])
            val parsedValue = cleanValue.toDoubleOrNull()
            if (parsedValue != null) return parsedValue
        }
        
        // Intentar patrón con sufijo (X bs.)
        val suffixMatch = AMOUNT_SUFFIX_REGEX.find(smsBody)
        if (suffixMatch != null) {
            val cleanValue = toDecimal(suffixMatch.groupValues[1])
            // The suffix result is returned even when it is null; there is no further fallback.
            return cleanValue.toDoubleOrNull()
        }
        
        return null
    }
    
    private fun toDecimal(value: String): String =
        if (DECIMAL_COMMA_REGEX.containsMatchIn(value)) value.replace(".", "").replace(",", ".") else value.replace(",", "")

    /**
     * Detecta el tipo de transacción basado en palabras clave
     */
    fun detectTransactionType(smsBody: String): TransactionType {
        // Order decides ties: a body with both an income and an expense keyword is INGRESO, and
        // SALDO applies only when neither kind appears. Matching is by substring.
        val lowerBody = smsBody.lowercase()
        
        // Verificar ingresos
        if (INCOME_KEYWORDS.any { lowerBody.contains(it) }) {
            return TransactionType.INGRESO
        }
        
        // Verificar egresos
        if (EXPENSE_KEYWORDS.any { lowerBody.contains(it) }) {
            return TransactionType.EGRESO
        }
        
        // Verificar mensajes de SALDO
        if (BALANCE_KEYWORDS.any { lowerBody.contains(it) }) {
            return TransactionType.SALDO
        }
        
        return TransactionType.UNKNOWN
    }
    
    /**
     * Identifica el banco remitente
     */
    fun identifyBank(sender: String, body: String): String? {
        val upperSender = sender.uppercase()
        val upperBody = body.uppercase()
        val lowerBody = body.lowercase()
        
        // CASO ESPECIAL: Si es un paquete/recarga de Entel, el banco es Entel
        if (lowerBody.contains("adquiriste") || lowerBody.contains("recargaste")) {
            return "Entel"
        }
        
        // Buscar en remitente primero
        BANK_IDENTIFIERS.forEach { (key, name) ->
            if (upperSender.contains(key)) {
                return name
            }
        }
        
        // Buscar en el cuerpo del mensaje
        BANK_IDENTIFIERS.forEach { (key, name) ->
            if (upperBody.contains(key)) {
                return name
            }
        }
        
        return null
    }
    
    /**
     * Verifica si el mensaje es de un banco o billetera conocida
     */
    fun isFinancialSms(sender: String, body: String): Boolean {
        val upperSender = sender.uppercase()
        val upperBody = body.uppercase()
        val lowerBody = body.lowercase()
        
        // Filtrar spam/promociones obvias
        if (EXCLUDED_KEYWORDS.any { lowerBody.contains(it) }) {
            return false
        }
        
        val isBankMessage = BANK_IDENTIFIERS.keys.any { upperSender.contains(it) || upperBody.contains(it) }
        
        // Debe venir de un banco conocido o tener un monto, y contener alguna palabra clave financiera
        return (isBankMessage || AMOUNT_REGEX.containsMatchIn(body)) &&
               (INCOME_KEYWORDS + EXPENSE_KEYWORDS + BALANCE_KEYWORDS).any { lowerBody.contains(it) }
    }
    
    /**
     * Uses the same two keywords as the Entel case in identifyBank; both also appear in
     * EXPENSE_KEYWORDS, so these messages classify as EGRESO.
     */
    fun isRechargeOrPackage(body: String): Boolean {
        val lowerBody = body.lowercase()
        return lowerBody.contains("adquiriste") || 
               lowerBody.contains("recargaste")
    }
}
