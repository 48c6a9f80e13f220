package com.drabevel.collector.data.parsers

/**
 * Describe un banco boliviano y su formato especifico de estado de cuenta PDF.
 *
 * @param identifier   ID unico usado internamente (ej: "BCB", "BNB")
 * @param displayName  Nombre que se muestra en la UI
 * @param detectionKeywords Lista de strings que identifican al banco en el texto del PDF.
 *                     Usar partes unicas del encabezado que el banco incluye en sus estados de cuenta.
 * @param dateFormat   Patron de fecha: "dd/MM/yyyy", "yyyy-MM-dd", "dd-MM-yyyy"
 * @param amountFormat Como vienen los signos de monto en las columnas cargo/abono
 * @param currencyTypical Moneda principal del banco: "Bs", "USD"
 * @param notes        Descripcion del formato especifico del banco
 */
data class BankFormat(
    val identifier: String,
    val displayName: String,
    val detectionKeywords: List<String>,
    val dateFormat: String,
    val amountFormat: AmountFormat,
    val currencyTypical: String,
    val notes: String
)
