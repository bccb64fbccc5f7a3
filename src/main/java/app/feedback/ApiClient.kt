/*
 * Builds one shared Retrofit setup for the feedback HTTP API: an OkHttp client with logging and
 * 30-second connect, read and write timeouts, Gson JSON conversion, and a base URL read from the
 * feedback.url system property with a built-in default.
 */
package app.feedback

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * Logging interceptor for debugging
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // BODY level logs headers and full request and response bodies for every call made through
        // this client.
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * OkHttp client with timeouts and logging
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit instance
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("feedback.url", "https://feedback.example/"))
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Lazy-loaded FeedbackApi service
     */
    private val apiService: Lazy<FeedbackApi> = lazy {
        retrofit.create(FeedbackApi::class.java)
    }

    /**
     * Singleton accessor for FeedbackApi
     */
    fun getApi(): FeedbackApi {
        // The first call creates the FeedbackApi implementation from the Retrofit instance, and
        // later calls return that same object.
        return apiService.value
    }
}
