package com.drabevel.collector.ui.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/** Raíz del grafo: la pantalla de inicio. */
internal object Graph {
    val HOME = Screen.Home.route
}

internal object Routes {
    /** Resultado del score, abierto desde los registros de extractos. */
    val SCORING_RESULT = Screen.ScoringResult.route
}

// Types of the Summary route's arguments, in the order of Screen.Summary.createRoute.
internal val NavArgumentBuilder.declaredIncomeArg: Unit get() { type = NavType.FloatType }
internal val NavArgumentBuilder.hasUtilityBillArg: Unit get() { type = NavType.BoolType }
internal val NavArgumentBuilder.declaredPhoneArg: Unit get() { type = NavType.StringType }
internal val NavArgumentBuilder.dependientesArg: Unit get() { type = NavType.IntType }
internal val NavArgumentBuilder.actividadEconomicaArg: Unit get() { type = NavType.StringType }
internal val NavArgumentBuilder.destinoCreditoArg: Unit get() { type = NavType.StringType }
