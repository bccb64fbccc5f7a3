/*
 * Maps a grid index to mapper's result for the item at that index.
 */
package com.ZenneZo.addwatermark.main

class GridItemMapper(
    private val mapper: (ImageItem) -> Any?,
    private val items: List<ImageItem>
) : (Int) -> Any? {
    override fun invoke(index: Int) = mapper(items[index])
}
