/*
 * One survey reason: its key name and shown text.
 */
package com.ZenneZo.addwatermark.main

data class Reason(val keyName: String, val reason: String)
