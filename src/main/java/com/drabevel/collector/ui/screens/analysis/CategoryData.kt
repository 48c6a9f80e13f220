/*
 * Holds one category's summed amount, entry count and percentage share as an immutable value.
 */
package com.drabevel.collector.ui.screens.analysis

data class CategoryData(
    val name: String,
    val amount: Double,
    val count: Int,
    val percentage: Float
)
