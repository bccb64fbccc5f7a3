/*
 * Renders one lazy list row by its index as a SelectedImageItem whose remove action calls
 * onItemClick with that row's item.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LazyItemsContent(
    private val items: List<ImageItem>,
    private val onItemClick: (ImageItem) -> Unit
) {
    @Composable
    fun LazyItemScope.composeItem(index: Int) {
        // The index must lie within items.
        val item = items[index]
        SelectedImageItem(
            imageUri = item.uri,
            onRemove = ItemActionCallback(onItemClick, item)
        )
    }
}
