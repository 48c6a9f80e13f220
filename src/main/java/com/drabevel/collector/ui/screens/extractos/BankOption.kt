/*
 * A bank choice that pairs short and display names with a bank identifier.
 */
package com.drabevel.collector.ui.screens.extractos

data class BankOption(
    val shortName: String,
    val displayName: String,
    val bankId: String
)
