package com.drabevel.collector.data.collectors

import android.content.Context
import android.content.pm.PackageManager
import com.drabevel.collector.data.models.AppCategory
import com.drabevel.collector.data.models.InstalledApp

/**
 * Recolector de aplicaciones instaladas.
 * Detecta apps bancarias, wallets, FinTech y apps de trabajo.
 */
class InstalledAppsCollector(private val context: Context) {

    /**
     * Devuelve todas las apps financieras conocidas, indicando si están instaladas.
     */
    fun getInstalledFinancialApps(): List<InstalledApp> {
        val installedApps = mutableListOf<InstalledApp>()
        val packageManager = context.packageManager

        // Every known entry is returned, installed or not, in the declaration order of
        // FINANCIAL_APPS.
        FINANCIAL_APPS.forEach { (packageName, appInfo) ->
            val isInstalled = try {
                // Success alone means installed, and NameNotFoundException means absent. Any other
                // exception propagates to the caller.
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

            installedApps.add(
                InstalledApp(
                    packageName = packageName,
                    appName = appInfo.first,
                    category = appInfo.second,
                    isInstalled = isInstalled
                )
            )
        }

        return installedApps
    }

    /**
     * Obtiene solo las apps instaladas.
     */
    fun getOnlyInstalled(): List<InstalledApp> {
        return getInstalledFinancialApps().filter { it.isInstalled }
    }

    /**
     * Calcula el score de bancarización basado en las apps.
     */
    fun getBankerizationScore(): Int {
        val installed = getOnlyInstalled()
        var score = 0

        // Apps bancarias: 15 puntos cada una (máx 45)
        val bankApps = installed.count { it.category == AppCategory.BANCO }
        // Old and new packages of the same bank each count. For example, two bank apps give 30,
        // and four or more give the cap of 45.
        score += minOf(bankApps * 15, 45)

        // Billeteras: 20 puntos cada una (máx 40)
        val walletApps = installed.count { it.category == AppCategory.BILLETERA }
        // One wallet gives 20, and two or more give the cap of 40.
        score += minOf(walletApps * 20, 40)

        // FinTech: 15 puntos si hay al menos una
        val fintechApps = installed.count { it.category == AppCategory.FINTECH }
        // A flat 15 no matter how many FinTech apps are present.
        if (fintechApps > 0) score += 15

        // The category caps already sum to 45 + 40 + 15 = 100, so this cap only matters if they
        // change.
        return minOf(score, 100)
    }

    /**
     * Obtiene estadísticas de apps.
     */
    fun getAppStats(): AppStats {
        val installed = getOnlyInstalled()
        // getBankerizationScore repeats the package lookups rather than reusing this list.
        // TRANSPORTE, DELIVERY and NEGOCIO apps add only to the total.
        return AppStats(
            total = installed.size,
            bankApps = installed.count { it.category == AppCategory.BANCO },
            wallets = installed.count { it.category == AppCategory.BILLETERA },
            fintechApps = installed.count { it.category == AppCategory.FINTECH },
            bankerizationScore = getBankerizationScore()
        )
    }

    /**
     * Keys are package names, and a repeated key in mapOf keeps only its last value. Only BANCO,
     * BILLETERA and FINTECH entries affect the score.
     */
    companion object {
        /**
         * Diccionario de apps financieras a detectar.
         */
        private val FINANCIAL_APPS = mapOf(
            // === BANCOS TRADICIONALES ===
            "com.bancosol.movil" to Pair("Banco Sol", AppCategory.BANCO),
            "com.bnb.banca" to Pair("BNB Móvil (Old)", AppCategory.BANCO),
            "bnb.com.bo.bnbmovil" to Pair("BNB Móvil", AppCategory.BANCO),
            "com.bcp.mobilbank" to Pair("BCP Móvil (Old)", AppCategory.BANCO),
            "com.mooveit.bcpb" to Pair("BCP Móvil", AppCategory.BANCO),
            "com.bmsc.bancamovil" to Pair("Banco Mercantil (Old)", AppCategory.BANCO),
            "bo.com.bmsc.bancamovil" to Pair("Banco Mercantil", AppCategory.BANCO),
            "com.fie.bancamovil" to Pair("Banco FIE", AppCategory.BANCO),
            "com.bancounion.movil" to Pair("Unimóvil (Old)", AppCategory.BANCO),
            "com.bancounion.unimovilplus" to Pair("Unimóvil Plus", AppCategory.BANCO),
            "com.ganadero.movil" to Pair("Banco Ganadero", AppCategory.BANCO),
            "com.bancofassil.movil" to Pair("Banco Fassil", AppCategory.BANCO),
            "com.economicomovil" to Pair("Banco Económico", AppCategory.BANCO),
            "com.bisa.movil" to Pair("Banco BISA", AppCategory.BANCO),

            // === BILLETERAS MÓVILES ===
            "py.com.tigo.money" to Pair("Tigo Money", AppCategory.BILLETERA),
            "com.entel.billetera" to Pair("Billetera Entel", AppCategory.BILLETERA),
            "com.viva.billetera" to Pair("Billetera Viva", AppCategory.BILLETERA),
            "com.bcp.bo.wallet" to Pair("Yape", AppCategory.BILLETERA),
            "com.bancosol.altoke" to Pair("Altoke", AppCategory.BILLETERA),

            // === FINTECH / INVERSIONES ===
            "com.mercadopago.wallet" to Pair("Mercado Pago", AppCategory.FINTECH),
            "com.paypal.android.p2pmobile" to Pair("PayPal", AppCategory.FINTECH),
            "com.binance.dev" to Pair("Binance", AppCategory.FINTECH),

            // === APPS DE TRABAJO ===
            "sinet.startup.inDriver" to Pair("InDrive", AppCategory.TRANSPORTE),
            "com.yango.driver" to Pair("Yango Driver", AppCategory.TRANSPORTE),
            "com.ubercab.driver" to Pair("Uber Driver", AppCategory.TRANSPORTE),
            "ee.mtakso.driver" to Pair("Bolt Driver", AppCategory.TRANSPORTE),
            "com.waze" to Pair("Waze", AppCategory.TRANSPORTE),
            "com.logistics.rider.pedidosya" to Pair("PedidosYa Courier", AppCategory.DELIVERY),
            "com.rappi.storekeeper" to Pair("Rappi Courier", AppCategory.DELIVERY),
            "com.pedidosya" to Pair("PedidosYa (cliente)", AppCategory.DELIVERY),
            "com.whatsapp.w4b" to Pair("WhatsApp Business", AppCategory.NEGOCIO)
        )
    }
}
