/*
 * Sends analytics data to Firebase. Each call fetches the FirebaseAnalytics instance for the given
 * context, then either packs parameters into a Bundle and logs an event or sets a user property
 * directly.
 */
package com.ZenneZo.addwatermark.main

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Simple wrapper for logging custom events and user properties to Firebase Analytics. */
object AnalyticsLogger {
    private fun getAnalytics(context: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(context)
    }

    /** Logs a named event and optional parameters (String/Int/Long/Float/Double/Boolean or any toString-able). */
    fun logEvent(
        context: Context,
        eventName: String,
        params: Map<String, Any>? = null
    ) {
        val bundle = Bundle()
        // A null map logs the event with an empty Bundle. Values of any type not listed are stored
        // as their toString text.
        params?.forEach { (key, value) ->
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        getAnalytics(context).logEvent(eventName, bundle)
    }



    /**
     * Reports a screen view through the standard SCREEN_VIEW event, with the name under the
     * SCREEN_NAME parameter; a null name is put as a null string value.
     */
    fun logScreenView(context: Context, screenName: String?) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        }
        getAnalytics(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /** Sets a user property. */
    fun setUserProperty(context: Context, name: String, value: String) {
        getAnalytics(context).setUserProperty(name, value)
    }
}
