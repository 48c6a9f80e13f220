/*
 * Adapts the category State to a lazy-list item that draws CategoryCard with the accent colour.
 */
package com.drabevel.collector.ui.screens.analysis

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class CategoryCardItem(private val primaryGreen: Color, private val categoryData: State<List<CategoryData>>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value inside the composable lets the card recompose when the list changes.
        CategoryCard(categoryData.value, primaryGreen)
    }
}
