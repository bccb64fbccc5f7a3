/*
 * Drives the feedback and onboarding survey screens, and picks what to load from the MainAction it
 * is given. ONBOARD loads a question list into mConsumptionData, while CREATE, IMAGE and VIDEO
 * load reason lists into quizData. Survey answers are kept per question index in a list of
 * nullable Options and stepped through with a 1-based quiz number, and each confirmed answer is
 * sent as an analytics user property. Reason feedback is posted through FeedbackRepository in a
 * coroutine, and its progress is exposed as a FeedbackResult flow. The submit paths record in
 * AppPreferencesStore that feedback was given before they run the dismiss callback.
 */
package app.feedback

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ZenneZo.addwatermark.R
import com.ZenneZo.addwatermark.main.AnalyticsLogger
import com.ZenneZo.addwatermark.main.AppPreferencesStore
import com.ZenneZo.addwatermark.main.MainAction
import com.ZenneZo.addwatermark.main.Option
import com.ZenneZo.addwatermark.main.QuestionList
import com.ZenneZo.addwatermark.main.Reason
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

class FeedbackViewModel(
    private val context: Context,
    private val surveyUtil: AppPreferencesStore,
    private val source: MainAction
) : ViewModel() {
    private val repository = FeedbackRepository(context)
    private val _mConsumptionData = MutableStateFlow<QuestionList?>(null)
    private val mConsumptionData: StateFlow<QuestionList?> = _mConsumptionData.asStateFlow()

    /**
     * Entry i holds the chosen answer for question i, and null means unanswered;
     * clearSelectedItems must size this list before updateSelectedItem or moveToNextQuiz index
     * into it.
     */
    private val _mConsumptionOptionList = mutableStateOf<List<Option?>>(emptyList())

    /**
     * Starts at 0 and becomes 1-based once resetToFirstQuiz runs, so question index is always this
     * value minus one.
     */
    private val _quizNumber = mutableStateOf(0)

    private val _isLoading = mutableStateOf(false)

    private val _feedbackSubmissionState =
        MutableStateFlow<FeedbackResult>(FeedbackResult.Idle)
    private val feedbackSubmissionState = _feedbackSubmissionState.asStateFlow()

    private val _quizData =
        MutableStateFlow<List<Reason>?>(null)
    private val quizData = _quizData.asStateFlow()

    private val _mSelectedOption = mutableStateOf<Reason?>(null)

    private val _isItemSelected = mutableStateOf(false)

    private val _editedMessageText = mutableStateOf("")

    init {
        // The repository loaders are called directly, not in a coroutine, so the data is already
        // in its flow when construction finishes.
        loadDataForAction()
    }

    private fun updateMessageText(newText: String) {
        _editedMessageText.value = newText
    }

    private fun updateQuizNumber(newNumber: Int) {
        _quizNumber.value = newNumber
    }

    private fun updateItemSelectedForDialog(newState: Boolean) {
        _isLoading.value = newState
    }

    private fun updateSelectedOption(option: Reason?) {
        _mSelectedOption.value = option
    }

    private fun updateSelectedItems(items: MutableList<Option?>) {
        _mConsumptionOptionList.value = items
    }

    private fun updateItemSelected(newState: Boolean) {
        _isItemSelected.value = newState
    }

    private fun getEditedMessageValue(): String {
        return _editedMessageText.value
    }

    private fun getQuizNumberValue(): Int {
        return _quizNumber.value
    }

    private fun getSelectedOptionValue(): Reason? {
        return _mSelectedOption.value
    }

    private fun getSelectedItems(): List<Option?> {
        return _mConsumptionOptionList.value
    }

    private fun getItemSelectedState(): Boolean {
        return _isItemSelected.value
    }

    /**
     * ONBOARD records nothing here, because submitAnswer marks the onboarding survey itself; the
     * callback runs after the marking for every source.
     */
    private fun performActionBasedOnSource(performNormalAction: () -> Unit) {
        when (source) {
            MainAction.ONBOARD -> Unit
            MainAction.CREATE -> surveyUtil.markCreateWmFeedbackSubmitted()
            MainAction.IMAGE -> surveyUtil.markImageFeedbackSubmitted()
            MainAction.VIDEO -> surveyUtil.markVideoFeedbackSubmitted()
        }
        performNormalAction()
    }

    private fun loadDataForAction() {
        when (source) {
            MainAction.ONBOARD -> loadConsumptionItems()
            MainAction.CREATE -> loadCreateDetails()
            // IMAGE and VIDEO both show the same watermark reason list.
            MainAction.IMAGE,
            MainAction.VIDEO,
                -> loadDownloadDetails()
        }
    }

    private fun loadCreateDetails() {
        _quizData.value = repository.getNotUsefulReasons().reasons
    }

    private fun loadDownloadDetails() {
        _quizData.value = repository.getWatermarkReasons().reasons
    }

    private fun loadConsumptionItems() {
        _mConsumptionData.value = repository.getQuestions()
    }

    fun resetToFirstQuiz() {
        updateQuizNumber(1)
    }

    fun moveToNextQuiz() {
        // With 3 questions and quiz number 2, index 1 is checked and the answer to question 1 is
        // logged.
        val index = getQuizNumberValue() - 1
        if (getSelectedItems()[index] != null) {
            getSelectedItems()[index]?.let {
                // getOrNull skips the analytics call when questions are not loaded or the index is
                // past their end, but the quiz number still advances.
                val question = _mConsumptionData.value?.questions?.getOrNull(index)
                if (question != null) {
                    val answerText = it.key
                    AnalyticsLogger.setUserProperty(
                        context,
                        question.key,
                        answerText
                    )
                }
            }
            // With 3 answers and quiz number 3, the test 3 <= 3 passes and the number becomes 4.
            if (getQuizNumberValue() <= getSelectedItems().size) {
                updateQuizNumber(
                    getQuizNumberValue() + 1,
                )
            }
        } else {
            // An unanswered question leaves the quiz number unchanged.
            Toast.makeText(context, context.getString(R.string.select_an_option), Toast.LENGTH_SHORT).show()
        }
    }

    fun selectOption(option: Reason) {
        updateSelectedOption(option)
    }

    fun submitFeedback(onDismissRequest: () -> Unit) {
        // The check runs before the launch, so no Loading state is emitted when nothing is
        // selected.
        if (getSelectedOptionValue() == null) {
            Toast.makeText(context, context.getString(R.string.select_an_option), Toast.LENGTH_SHORT).show()
            return
        }

        viewModelScope.launch {
            // Loading state
            _feedbackSubmissionState.value = FeedbackResult.Loading

            // The assertion relies on the guard above, and selectOption only ever stores a
            // non-null Reason, so the value cannot become null in between.
            val reason = getSelectedOptionValue()!!
            // Country and language come from the default locale at submit time, not from any app
            // setting.
            val country = Locale.getDefault().country
            val language = Locale.getDefault().language

            // OS version info
            var buildId = ""
            try {
                // If reading the property fails, buildId stays empty, so device becomes the
                // model followed by " - ".
                val process = Runtime.getRuntime().exec("getprop ro.build.version.incremental")
                try {
                    val reader = BufferedReader(InputStreamReader(process.inputStream))
                    // readLine returns null when the command prints nothing, and that maps to an
                    // empty buildId.
                    buildId = reader.use { it.readLine() } ?: ""
                } finally {
                    // The error stream is closed and the process destroyed whether or not reading
                    // succeeded.
                    process.errorStream.close()
                    process.destroy()
                }
            } catch (_: Exception) {
            }

            // Create request object
            val request = FeedbackRequest(
                key = reason.keyName,
                country = country,
                language = language,
                device = "${Build.MODEL} - $buildId",
                app_version = "6.3",
                android_version = Build.VERSION.RELEASE,
                app_name = "com.ZenneZo.addwatermark",
                comment = getEditedMessageValue()
            )

            // Use repository to make API call
            repository.submitFeedback(request)
                .onSuccess {
                    // On success the state carries no message, then the source is marked and the
                    // dialog dismissed.
                    _feedbackSubmissionState.value = FeedbackResult.Success()
                    performActionBasedOnSource(onDismissRequest)
                }
                .onFailure { error ->
                    val errorMsg = error.message ?: context.getString(R.string.fb_generic_error)
                    // A failure with no exception message falls back to the generic error string,
                    // and it still marks the source and dismisses just like success.
                    _feedbackSubmissionState.value = FeedbackResult.Error(errorMsg)
                    performActionBasedOnSource(onDismissRequest)
                }
        }
    }

    fun submitAnswer(onDismissRequest: () -> Unit) {
        // This sets _isLoading to true.
        updateItemSelectedForDialog(true)
        surveyUtil.markOnboardingSurveySubmitted()
        onDismissRequest()
    }

    fun updateItemSelectedState(selected: Boolean){
        updateItemSelected(selected)
    }

    fun updateEditedMessageText(text: String){
        updateMessageText(text)
    }

    fun updateSelectedItem(index: Int, option: Option) {
        // Copies the list before changing it, because the state holds a read-only List and only a
        // value that differs from the current one is reported as a change.
        val selectedOptions = getSelectedItems().toMutableList()
        // The index must lie within the list built by clearSelectedItems, or this throws
        // IndexOutOfBoundsException.
        selectedOptions[index] = option
        updateSelectedItems(selectedOptions)
    }

    fun getEditedMessageText(): String{
        return getEditedMessageValue()
    }

    fun getQuizNumber(): Int {
        return getQuizNumberValue()
    }

    fun getQuizData(): StateFlow<List<Reason>?> {
        return quizData
    }

    fun getSelectedOption(): Reason? {
        return getSelectedOptionValue()
    }

    fun getSelectedItemsList(): List<Option?> {
        return getSelectedItems()
    }

    fun getItemSelectedValue(): Boolean {
        return getItemSelectedState()
    }

    fun getMConsumptionData(): StateFlow<QuestionList?> {
        return mConsumptionData
    }

    fun getFeedbackSubmissionState(): StateFlow<FeedbackResult> {
        return feedbackSubmissionState
    }

    fun clearSelectedItems() {
        // Four loaded questions give four nulls, and with no question data the list is empty.
        val selectedOptions = MutableList<Option?>(_mConsumptionData.value?.questions?.size ?: 0) { null }
        updateSelectedItems(selectedOptions)
    }

    fun takeAction(onDismissRequest: () -> Unit) {
        // Closing without submitting still marks the source's feedback as given before dismissing.
        performActionBasedOnSource(onDismissRequest)
    }
}
