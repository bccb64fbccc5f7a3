package app.feedback

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackApi {
    /**
     * Suspending call whose result arrives as a wrapped FeedbackResponse.
     */
    @POST("webservices/MobileApps/store_feedback.php")
    suspend fun submitFeedback(@Body request: FeedbackRequest): Response<FeedbackResponse>
}
