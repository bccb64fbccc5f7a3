/*
 * Pairs a stable key with the text shown to the user.
 */
package com.ZenneZo.addwatermark.main

data class Option(val key: String, val displayValue: String)
