/*
 * A fixed set of economic profiles, each with a Spanish display label. Declaration order sets the
 * ordinals: informal trades come first, then salaried, independent and rentier, and the
 * no-activity case comes last.
 */
package com.drabevel.collector.domain.profiling

enum class EconomicProfile(
    val displayName: String,
) {
    MOTOTAXISTA("Mototaxista/Chofer informal"),
    CHOFER_PLATAFORMA("Chofer de plataforma (Uber/Yango/InDrive)"),
    REPARTIDOR("Repartidor de delivery"),
    COMERCIANTE("Comerciante/Emprendedor"),
    ALBANIL("Albañil/Obrero/Plomero"),

    ASALARIADO("Trabajador asalariado"),
    INDEPENDIENTE("Trabajador independiente"),
    RENTISTA("Rentista / Vive de ahorros"),

    SIN_ACTIVIDAD("Sin actividad económica comprobable"),
}
