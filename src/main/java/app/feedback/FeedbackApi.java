package app.feedback;

import e2.y_2;

import g2.o_2;

public interface FeedbackApi {
    /**
     * Suspending call whose result arrives through the continuation as a wrapped FeedbackResponse.
     */
    @o_2("webservices/MobileApps/store_feedback.php")
    Object submitFeedback(@g2.a_2 FeedbackRequest request, j1.d_2<? super y_2<FeedbackResponse>> continuation);
}
