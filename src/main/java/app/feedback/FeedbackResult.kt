/*
 * Models a feedback submission's state: idle, loading, succeeded with an optional response, or
 * failed with a message.
 */
package app.feedback

sealed class FeedbackResult {

	object Idle : FeedbackResult()

	object Loading : FeedbackResult()

	data class Success(val response: FeedbackResponse? = null) : FeedbackResult()

	data class Error(val message: String) : FeedbackResult()
}
