package app.feedback

/**
 * Body of the feedback server's reply; nothing reads it.
 */
class FeedbackResponse
