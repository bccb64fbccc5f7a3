/*
 * Chooses what each survey pager page shows: the first page is an empty state, the last is an
 * error state, and each page between renders one question with its selection taken from
 * FeedbackViewModel.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.feedback.FeedbackViewModel

class PagerPageContent(
    private val pageCount: Int,
    private val viewModel: FeedbackViewModel,
    private val surveyResult: State<QuestionList?>
) {
    @Composable
    fun pageContent(pagerScope: PagerScope, page: Int) {
        when (page) {
            0 -> {
                EmptyState()
            }

            // Page 0 is matched first, so with a pageCount of 1 the only page shows EmptyState,
            // not ErrorState.
            pageCount - 1 -> {
                ErrorState()
            }

            else -> {
                // Pages are offset by one: with pageCount 5, pages 1 to 3 show questions 0 to 2.
                // Nothing is drawn if the question is missing or the view model has no selection
                // entry at that index.
                val questionId = page - 1
                val currentQuestion = surveyResult.value?.questions?.getOrNull(questionId)
                currentQuestion?.let { question ->
                    questionId.takeIf { it >= 0 }?.let { safeQuestionId ->
                        if (safeQuestionId < viewModel.getSelectedItemsList().size) {
                            QuestionContent(
                                question = question,
                                isOptionSelected = viewModel.getSelectedItemsList()[safeQuestionId],
                                onOptionSelectedChanged = { option ->
                                    selectOption(viewModel, safeQuestionId, option)
                                }
                            )
                        }
                    }
                }

            }
        }
    }

    private fun selectOption(
        viewModel: FeedbackViewModel,
        questionId: Int,
        option: Option
    ) {
        viewModel.updateSelectedItem(questionId, option)
    }
}
