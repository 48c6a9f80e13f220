package com.drabevel.collector.domain.extractos

/**
 * The level counts only complete banks and wallet presence; fraud alerts never change it.
 */
enum class CreditLevel {
    BRONZE,   // 1 banco completo sin billetera, o ninguno
    SILVER,   // Billetera + 1 banco completo
    GOLD      // 2+ bancos completos
}
