/*
 * Groups a keyed prompt, its display text and its ordered answer options.
 */
package com.ZenneZo.addwatermark.main

data class Question(
    val key: String,
    val displayValue: String,
    val options: List<Option>
)
