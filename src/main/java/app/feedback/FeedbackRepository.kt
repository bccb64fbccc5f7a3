package app.feedback

import android.content.Context
import com.ZenneZo.addwatermark.R
import com.ZenneZo.addwatermark.main.Option
import com.ZenneZo.addwatermark.main.Question
import com.ZenneZo.addwatermark.main.QuestionList
import com.ZenneZo.addwatermark.main.Reason
import com.ZenneZo.addwatermark.main.ReasonGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository responsible for:
 * - Building lists of questions (user type, primary use, frequency).
 * - Building lists of "not useful" / "watermark not saved because" reasons.
 * - Submitting feedback to the remote API.
 */
class FeedbackRepository(private val context: Context) {

    /**
     * The API object is fetched once per repository and reused by every submitFeedback call.
     */
    private val repository = ApiClient.getApi()

    /**
     * User type options (“what is your main usage profile?“).
     */
    private fun buildUserTypeQuestion(): Question {
        val options = arrayListOf<Option>()

        // The first value is a fixed key and the second is a label read from string resources, so
        // only the label changes with the device locale.
        options.add(Option("content_creator", context.resources.getString(R.string.content_creator)))
        options.add(Option("small_business", context.resources.getString(R.string.small_business)))
        options.add(Option("photographer", context.resources.getString(R.string.photographer)))
        options.add(Option("influencer", context.resources.getString(R.string.influencer)))
        options.add(Option("casual_user", context.resources.getString(R.string.casual_user)))
        options.add(Option("other", context.resources.getString(R.string.other)))

        // The options list keeps insertion order, so choices appear in the order they are added
        // above.
        return Question(
            key = "user_type", displayValue = context.resources.getString(R.string.question_user_type), options = options
        )
    }

    /**
     * Primary use case options (“why do you use the app?“).
     */
    private fun buildPrimaryUseQuestion(): Question {
        val options = arrayListOf<Option>()

        options.add(Option("branding", context.resources.getString(R.string.branding)))
        options.add(Option("social_media", context.resources.getString(R.string.social_media)))
        options.add(Option("copyright", context.resources.getString(R.string.copyright)))
        options.add(Option("professional", context.resources.getString(R.string.professional)))
        options.add(Option("personal", context.resources.getString(R.string.personal)))

        return Question(
            key = "primary_use", displayValue = context.resources.getString(R.string.question_primary_use), options = options
        )
    }

    /**
     * Frequency of use options (“how often do you use the app?“).
     */
    private fun buildFrequencyQuestion(): Question {
        val options = arrayListOf<Option>()

        options.add(Option("occasional", context.resources.getString(R.string.occasional)))
        options.add(Option("daily_weekly", context.resources.getString(R.string.daily_weekly)))
        options.add(Option("monthly", context.resources.getString(R.string.monthly)))
        options.add(Option("regular", context.resources.getString(R.string.regular)))

        return Question(
            key = "frequency", displayValue = context.resources.getString(R.string.question_frequency), options = options
        )
    }

    /**
     * Returns all questions used in the feedback questionnaire.
     */
    fun getQuestions(): QuestionList {
        // Questions are always returned in this order: user type, primary use, frequency. Strings
        // are read from resources on every call, so labels follow the current configuration of
        // context.
        val questions = arrayListOf<Question>()

        questions.add(buildUserTypeQuestion())
        questions.add(buildPrimaryUseQuestion())
        questions.add(buildFrequencyQuestion())

        return QuestionList(questions)
    }

    /**
     * Returns a group of reasons to explain why the app was NOT useful.
     */
    fun getNotUsefulReasons(): ReasonGroup {
        // Key "others" reuses R.string.other, so it shows the same label as the user-type option
        // "other" but carries a different key.
        val reasons = listOf(
            Reason(
                keyName = "explorer", reason = context.resources.getString(R.string.explorer)
            ), Reason(
                keyName = "non_relevant_icons",
                reason = context.resources.getString(R.string.non_relevant_icons)
            ), Reason(
                keyName = "non_relevant_text",
                reason = context.resources.getString(R.string.non_relevant_text)
            ), Reason(
                keyName = "too_complicated", reason = context.resources.getString(R.string.too_complicated)
            ), Reason(
                keyName = "tried", reason = context.resources.getString(R.string.tried)
            ), Reason(
                keyName = "others", reason = context.resources.getString(R.string.other)
            )
        )

        return ReasonGroup(
            reasons = reasons
        )
    }

    /**
     * Returns a group of reasons to explain why the watermark was NOT saved.
     */
    fun getWatermarkReasons(): ReasonGroup {
        // The keys "too_complicated" and "others" also appear in the not-useful group, so a key is
        // unique only within one group.
        val reasons = listOf(
            Reason(
                keyName = "did_not_like_watermark",
                reason = context.resources.getString(R.string.did_not_like_watermark)
            ), Reason(
                keyName = "did_not_notice_save",
                reason = context.resources.getString(R.string.did_not_notice_save)
            ), Reason(
                keyName = "experimenting", reason = context.resources.getString(R.string.experimenting)
            ), Reason(
                keyName = "too_complicated", reason = context.resources.getString(R.string.too_complicated)
            ), Reason(
                keyName = "did_not_like_final_output",
                reason = context.resources.getString(R.string.did_not_like_final_output)
            ), Reason(
                keyName = "will_save_later", reason = context.resources.getString(R.string.will_save_later)
            ), Reason(
                keyName = "others", reason = context.resources.getString(R.string.other)
            )
        )

        return ReasonGroup(
            reasons = reasons
        )
    }

    /**
     * Sends the feedback request to the remote backend.
     *
     * @param feedback Body of the feedback request (device info + form data + key).
     * @return Result.success(null) when the request succeeded, Result.failure(...) with the
     *         response code and message when it did not, or with the exception that occurred.
     */
    suspend fun submitFeedback(feedback: FeedbackRequest): Result<Nothing?> {
        /**
         * Ensure the network call is executed on the IO dispatcher.
         */

        return withContext(Dispatchers.IO) {
            /**
             * Attempt to execute the network call and catch any exceptions.
             * If an exception occurs, we return a failure result.
             */
            try {
                // This runs on Dispatchers.IO, so callers may invoke submitFeedback from the main
                // thread. A non-success reply yields a message such as "Error: 500 Internal Server
                // Error".
                val result = repository.submitFeedback(feedback)

                if (result.isSuccessful) {
                    return@withContext Result.success(null)
                }

                /**
                 * Otherwise, build a failure result with a descriptive error message.
                 */
                return@withContext Result.failure(
                    Exception("Error: ${result.code()} ${result.message()}")
                )
            } catch (e: Exception) {
                // catch (e: Exception) also catches CancellationException, so a cancelled
                // coroutine gets Result.failure here instead of the cancellation propagating.
                return@withContext Result.failure(e)
            }
        }
    }
}
