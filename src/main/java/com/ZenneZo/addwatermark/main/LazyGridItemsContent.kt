/*
 * Renders one lazy grid cell by its index. The cell is marked selected when selectedItems contains
 * that item, and the item is bound into the click callback.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class LazyGridItemsContent(
    private val items: List<ImageItem>,
    private val selectedItems: List<ImageItem>,
    private val onItemClick: (ImageItem) -> Unit
) {
    @Composable
    fun LazyGridItemScope.composeItem(index: Int) {
        val item = items[index]
        // This is an equality-based linear search, run on each call.
        val selected = selectedItems.contains(item)
        GridImageItem(
            imageUri = item.uri,
            selected = selected,
            onItemClick = GridItemActionCallback(onItemClick, item)
        )
    }
}
