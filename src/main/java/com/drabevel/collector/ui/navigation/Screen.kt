/*
 * Defines each navigation destination as a route string. Summary alone carries arguments, six path
 * placeholders that createRoute fills in the same order.
 */
package com.drabevel.collector.ui.navigation

import java.net.URLEncoder

sealed class Screen(val route: String) {
    object Home        : Screen("home")
    object DeviceInfo  : Screen("device_info")
    object Locations   : Screen("locations")
    object Notifications : Screen("notifications")
    object Apps        : Screen("apps")
    object Transactions: Screen("transactions")
    object Statements  : Screen("statements")
    object Analysis    : Screen("analysis")
    object History     : Screen("history")
    object Permissions : Screen("permissions")
    object ScoringResult : Screen("scoring_result")
    object AdvisorForm : Screen("advisor_form")
    object Summary : Screen(
        "summary/{declaredIncome}/{hasUtilityBill}/{declaredPhone}/{dependientes}/{actividadEconomica}/{destinoCredito}"
    ) {
        /**
         * Builds a concrete summary route. Income is written with Kotlin's Double text form, so
         * 1500 appears as "1500.0". The boolean becomes "true" or "false", and dependientes
         * becomes its decimal form.
         */
        fun createRoute(
            income: Double,
            utilityBill: Boolean,
            phone: String,
            dependientes: Int,
            actividad: String,
            destino: String
        ): String {
            // A blank phone becomes "_" so its path segment is never empty. Other numbers are
            // URL-encoded, so '+' becomes %2B, and a space %20, which the path decodes back.
            val encodedPhone = if (phone.isBlank()) "_"
                        else URLEncoder.encode(phone, "UTF-8").replace("+", "%20")
            // Only the phone is encoded. The actividad and destino strings go into the path
            // exactly as passed.
            return "summary/$income/$utilityBill/$encodedPhone/$dependientes/$actividad/$destino"
        }
    }
    object UsagePermissionGuide : Screen("usage_permission_guide")
    object Extractos        : Screen("extractos")
    object ExtractosRegistros : Screen("extractos_registros")
}
