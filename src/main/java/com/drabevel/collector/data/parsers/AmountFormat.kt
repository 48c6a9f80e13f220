package com.drabevel.collector.data.parsers

/**
 * Describe como se representan los montos de cargo/abono en la tabla del PDF para un banco.
 */
enum class AmountFormat {
    /** Una sola columna con signo explicito: "Bs.-1.250,00" = egreso, "+500,00" = ingreso */
    SIGNED,

    /** Dos columnas separadas: columna de cargo (negativo) y columna de abono (positivo) */
    SEPARATE_COLUMNS,

    /** Sin signo en la columna; signos se infieren de la palabra clave (PAGO, CARGO, etc.) */
    UNSIGNED
}
