package com.drabevel.collector.data.parsers

/**
 * Formatos de extractos bancarios y billeteras móviles soportados,
 * con las palabras clave usadas para detectarlos.
 */
object BankStatementFormats {

    /** Yape (Billetera Móvil del BCP) */
    val YAPE = BankFormat(

        identifier = "YAPE",
        displayName = "Yape (Billetera Móvil BCP)",
        detectionKeywords = listOf(
            "yape",
            "usuario:",
            "nro. de cuenta",
            "nro de cuenta"
        ),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "S/",
        notes = "Header con Usuario, Nro. de cuenta, Periodo, Moneda"
    )

    // ════════════════════════════════════════════
    // BANCOS TRADICIONALES
    // ════════════════════════════════════════════

    /** Banco Mercantil Santa Cruz */
    val BMSC = BankFormat(
        identifier = "BMSC",
        displayName = "Banco Mercantil Santa Cruz",
        detectionKeywords = listOf(
            "extracto de cuenta por mes",
            "cliente:",
            "tipo cuenta:",
            "transferencia bm",
            "banco mercantil",
            "bmsc",
            "makro cuenta"
        ),
        dateFormat = "dd/MM/yyyy HH:mm:ss",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Header con Nro. Cuenta, Cliente, Periodo. Montos con signo."
    )

    /** Banco de Crédito del Perú (Bolivia) */
    val BCP = BankFormat(
        identifier = "BCP",
        displayName = "Banco de Crédito del Perú (Bolivia)",
        detectionKeywords = listOf("banco de crédito", "bcp"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.UNSIGNED,
        currencyTypical = "Bs",
        notes = "Pendiente verificación formato real"
    )

    /** Banco Nacional de Bolivia */
    val BNB = BankFormat(
        identifier = "BNB",
        displayName = "Banco Nacional de Bolivia",
        detectionKeywords = listOf("banco nacional de bolivia", "bnb"),
        dateFormat = "yyyy/MM/dd",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato columnar con fechas YYYY/MM/DD"
    )

    /** Banco Sol */
    val BANCO_SOL = BankFormat(
        identifier = "BANCO_SOL",
        displayName = "Banco Sol",
        detectionKeywords = listOf("banco sol"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco Ganadero */
    val BANCO_GANADERO = BankFormat(
        identifier = "BANCO_GANADERO",
        displayName = "Banco Ganadero",
        detectionKeywords = listOf("banco ganadero"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco Fassil */
    val BANCO_FASSIL = BankFormat(
        identifier = "BANCO_FASSIL",
        displayName = "Banco Fassil",
        detectionKeywords = listOf("banco fassil", "fassil"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco Unión */
    val BANCO_UNION = BankFormat(
        identifier = "BANCO_UNION",
        displayName = "Banco Unión",
        detectionKeywords = listOf("banco unión", "banco union"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco FIE */
    val BANCO_FIE = BankFormat(
        identifier = "BANCO_FIE",
        displayName = "Banco FIE",
        detectionKeywords = listOf("banco fie", "fie"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco Bisa */
    val BANCO_BISA = BankFormat(
        identifier = "BANCO_BISA",
        displayName = "Banco BISA",
        detectionKeywords = listOf("banco bisa", "bisa"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    /** Banco Económico */
    val BANCO_ECONOMICO = BankFormat(
        identifier = "BANCO_ECONOMICO",
        displayName = "Banco Económico",
        detectionKeywords = listOf("banco económico", "banco economico"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SEPARATE_COLUMNS,
        currencyTypical = "Bs",
        notes = "Formato genérico"
    )

    // ════════════════════════════════════════════
    // BILLETERAS MÓVILES
    // ════════════════════════════════════════════

    /** Tigo Money */
    val TIGO_MONEY = BankFormat(
        identifier = "TIGO_MONEY",
        displayName = "Tigo Money",
        detectionKeywords = listOf("tigo money", "tigo"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Billetera móvil Tigo"
    )

    /** Entel Wallet */
    val ENTEL_WALLET = BankFormat(
        identifier = "ENTEL_WALLET",
        displayName = "Entel Wallet",
        detectionKeywords = listOf("entel wallet", "entel"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Billetera móvil Entel"
    )

    /** Soli */
    val SOLI = BankFormat(
        identifier = "SOLI",
        displayName = "Soli",
        detectionKeywords = listOf("soli", "billetera soli"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Billetera móvil Soli"
    )

    /** Movi */
    val MOVI = BankFormat(
        identifier = "MOVI",
        displayName = "Movi",
        detectionKeywords = listOf("movi", "billetera movi"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Billetera móvil Movi"
    )

    /** Rapi */
    val RAPI = BankFormat(
        identifier = "RAPI",
        displayName = "Rapi",
        detectionKeywords = listOf("rapi", "billetera rapi"),
        dateFormat = "dd/MM/yyyy",
        amountFormat = AmountFormat.SIGNED,
        currencyTypical = "Bs",
        notes = "Billetera móvil Rapi"
    )

    // ════════════════════════════════════════════
    // COLECCIÓN COMPLETA
    // ════════════════════════════════════════════

    /** Todos los formatos disponibles */
    val ALL_FORMATS = listOf(
        YAPE, BMSC, BCP, BNB,
        BANCO_SOL, BANCO_GANADERO, BANCO_FASSIL,
        BANCO_UNION, BANCO_FIE, BANCO_BISA,
        BANCO_ECONOMICO,
        TIGO_MONEY, ENTEL_WALLET, SOLI, MOVI, RAPI
    )
}
