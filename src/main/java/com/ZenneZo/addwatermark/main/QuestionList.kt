/*
 * The onboarding survey's questions, kept in the order given.
 */
package com.ZenneZo.addwatermark.main

data class QuestionList(val questions: List<Question>)
