package com.ZenneZo.addwatermark.main

// Returns null for every grid item.
object NoOpGridItemHandler : (Any?) -> Nothing? {
    /**
     * Never reads its argument; any value, null included, gives null.
     */
    override fun invoke(p1: Any?) = null
}
