/*
 * Lists the credit destinations shown on the advisor form, each with a label, an emoji and a short
 * Spanish description, with accented text held as Unicode escapes.
 */
package com.drabevel.collector.ui.screens.advisor

enum class DestinoCredito(val label: String, val emoji: String, val description: String) {
    PRODUCTIVO("Productivo", "\ud83c\udfed",  "Herramienta de trabajo, insumos, capital"),
    COMERCIO  ("Comercio/Servicios", "\ud83c\udfea", "Capital de trabajo, mercader\u00eda"),
    CONSUMO   ("Consumo",    "\ud83d\uded2",  "Uso personal, electrodom\u00e9sticos, libre"),
    PERSONAL_P2P("Pr\u00e9stamo Personal P2P", "\ud83e\udd1d", "Entre particulares \u00b7 3%/mes m\u00e1x. \u00b7 C\u00f3d. Civil")
}
