package com.drabevel.collector.ui.screens.extractos

/**
 * Ignores the item it is given and always returns null.
 */
internal val NullContentType = { _: Any? -> null }
