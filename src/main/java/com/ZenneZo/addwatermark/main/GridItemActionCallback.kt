/*
 * Binds one item so that a no-argument click runs action with it.
 */
package com.ZenneZo.addwatermark.main

internal class GridItemActionCallback(
    private val action: (ImageItem) -> Unit,
    private val item: ImageItem
) : () -> Unit {
    override fun invoke() = action(item)
}
