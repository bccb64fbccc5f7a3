/*
 * Wraps action and item as a no-argument callback that calls action(item).
 */
package com.ZenneZo.addwatermark.main

internal class ItemActionCallback(
    private val action: (ImageItem) -> Unit,
    private val item: ImageItem
) : () -> Unit {
    override fun invoke() = action(item)
}
