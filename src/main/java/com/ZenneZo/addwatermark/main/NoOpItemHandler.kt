package com.ZenneZo.addwatermark.main

// Returns null for every item.
object NoOpItemHandler : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so any value, null included, is accepted.
     */
    override fun invoke(p1: Any?) = null
}
