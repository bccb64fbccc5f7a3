/*
 * Builds the feedback survey in Compose around one FeedbackViewModel, which holds the questions,
 * reasons, selections, typed comment and submission state. The onboarding path shows an intro
 * page, one page per question and a closing page in a pager moved only by its button. The last
 * page submits the answers. Every other source lists reasons as radio rows with a free-text
 * comment and a submit button that is disabled while a submission is loading. Both paths share a
 * skip button, SurveyTitle for headings and OptionRow for single-choice rows.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.feedback.FeedbackResult
import app.feedback.FeedbackViewModel
import com.ZenneZo.addwatermark.R
import kotlinx.coroutines.launch

/**
 * Fills view with the survey for source: ONBOARD pages through the questions, every other source
 * asks for one reason. onDismiss runs once the survey is submitted or skipped.
 */
fun setSurveyContent(
    view: ComposeView,
    store: AppPreferencesStore,
    source: MainAction,
    onDismiss: () -> Unit
) {
    view.setContent {
        // remember keeps one view model for as long as this content stays composed, rather than
        // building a new one on each recomposition.
        val viewModel = remember { FeedbackViewModel(view.context, store, source) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(16.dp)
        ) {
            // Skipping also goes through the view model, which receives onDismiss to run
            // afterwards.
            TextButton(
                onClick = { viewModel.takeAction(onDismiss) },
                modifier = Modifier.align(Alignment.End)
            ) {
                Text(text = stringResource(R.string.survey_skip), color = Color(0xff2b3242))
            }
            if (source == MainAction.ONBOARD) {
                QuestionPager(viewModel, onDismiss)
            } else {
                ReasonList(viewModel, source, onDismiss)
            }
        }
    }
}

@Composable
private fun QuestionPager(viewModel: FeedbackViewModel, onDismiss: () -> Unit) {
    // Null until the questions arrive.
    val surveyResult = viewModel.getMConsumptionData().collectAsState()
    // An intro page, one page per question, and a closing page.
    val pageCount = (surveyResult.value?.questions?.size ?: 0) + 2
    // With no questions loaded the count is 2. With three questions it is 5: page 0 intro, pages
    // 1–3 questions, page 4 closing.
    val pagerState = rememberPagerState { pageCount }
    val scope = rememberCoroutineScope()
    // The reset and clear run only on the first composition. pages keeps the pageCount of that
    // moment, while surveyResult is passed as State, so the questions can still be read as they
    // change.
    val pages = remember {
        viewModel.resetToFirstQuiz()
        viewModel.clearSelectedItems()
        PagerPageContent(pageCount, viewModel, surveyResult)
    }
    // Swiping is off, so pages change only through the button below.
    HorizontalPager(state = pagerState, userScrollEnabled = false) { page ->
        pages.pageContent(this, page)
    }
    Button(
        onClick = {
            when (pagerState.currentPage) {
                // From the intro, the button moves to the first question's page.
                0 -> scope.launch { pagerState.animateScrollToPage(1) }
                // On the closing page, the button submits, and onDismiss is passed along to run
                // once that is done.
                pageCount - 1 -> viewModel.submitAnswer(onDismiss)
                else -> {
                    // Quiz n stands on page n; it only moves on once question n has an answer.
                    viewModel.moveToNextQuiz()
                    // With three questions, next on page 3 moves to quiz 4, which is the closing
                    // page.
                    scope.launch { pagerState.animateScrollToPage(viewModel.getQuizNumber()) }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xff293243))
    ) {
        // The label is chosen from the current page and the page count.
        TextButtonLabel(pagerState, pageCount).buttonLabel(this)
    }
}

@Composable
private fun ReasonList(viewModel: FeedbackViewModel, source: MainAction, onDismiss: () -> Unit) {
    // A null list shows no reason rows, only the title, comment field and button.
    val reasons = viewModel.getQuizData().collectAsState()
    val submission = viewModel.getFeedbackSubmissionState().collectAsState()
    // CREATE gets its own title. Every other source that reaches this list gets the save title.
    SurveyTitle(
        stringResource(
            if (source == MainAction.CREATE) R.string.survey_create_title else R.string.survey_save_title
        )
    )
    reasons.value?.forEach { reason ->
        OptionRow(reason.reason, viewModel.getSelectedOption() == reason) {
            viewModel.selectOption(reason)
        }
    }
    // The field shows the view model's text, and each keystroke is written back through
    // updateEditedMessageText.
    OutlinedTextField(
        value = viewModel.getEditedMessageText(),
        onValueChange = { viewModel.updateEditedMessageText(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        placeholder = { Text(stringResource(R.string.survey_comment_hint)) }
    )
    Button(
        onClick = { viewModel.submitFeedback(onDismiss) },
        enabled = submission.value != FeedbackResult.Loading,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xff293243))
    ) {
        Text(text = stringResource(R.string.survey_submit), color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/**
 * The survey pager's first page.
 */
@Composable
fun EmptyState() {
    SurveyTitle(stringResource(R.string.survey_intro))
}

/**
 * The survey pager's last page.
 */
@Composable
fun ErrorState() {
    SurveyTitle(stringResource(R.string.survey_thanks))
}

@Composable
fun QuestionContent(
    question: Question,
    isOptionSelected: Option?,
    onOptionSelectedChanged: (Option) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // A null isOptionSelected leaves every option unmarked.
        SurveyTitle(question.displayValue)
        question.options.forEach { option ->
            OptionRow(option.displayValue, option == isOptionSelected) {
                onOptionSelectedChanged(option)
            }
        }
    }
}

@Composable
private fun SurveyTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        color = Color(0xff2b3242),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun OptionRow(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With onClick null, the radio only shows the state, and taps fall through to the row.
        RadioButton(selected = selected, onClick = null)
        Text(text = text, color = Color(0xff000000), fontSize = 14.sp)
    }
}
