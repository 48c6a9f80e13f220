/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.drabevel.collector.ui.screens.extractos

internal fun lazyItemKeyAt(
    key: (Any?) -> Any,
    items: List<Any>,
): (Int) -> Any = { index -> key(items[index]) }
