/*
 * Lists the economic activities an advisor can pick, each with a display label, an emoji and a
 * margin factor.
 */
package com.drabevel.collector.ui.screens.advisor

/**
 * The margen values run from 0.30 (OTRO) to 1.00, and only COMERCIANTE and ASALARIADO reach 1.00.
 * Emojis are stored as UTF-16 surrogate escapes.
 */
enum class ActividadEconomica(val label: String, val emoji: String, val margen: Double) {
    MOTOTAXISTA   ("Mototaxista",           "\ud83c\udfcd\ufe0f", 0.55),
    CHOFER_MICRO  ("Chofer de Micro",       "\ud83d\ude90",  0.35),
    TAXISTA       ("Taxista",               "\ud83d\ude95",  0.45),
    DELIVERY      ("Delivery/Repartidor",   "\ud83d\udce6",  0.60),
    COMERCIANTE   ("Comerciante",           "\ud83c\udfea",  1.00),
    ASALARIADO    ("Asalariado",            "\ud83d\udcbc",  1.00),
    INDEPENDIENTE ("Independiente",         "\ud83d\udd27",  0.40),
    OTRO          ("Otro",                  "\ud83d\udccb",  0.30)
}
