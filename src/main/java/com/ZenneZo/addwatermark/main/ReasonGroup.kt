/*
 * A group of survey reasons as one ordered list.
 */
package com.ZenneZo.addwatermark.main

data class ReasonGroup(val reasons: List<Reason>)
