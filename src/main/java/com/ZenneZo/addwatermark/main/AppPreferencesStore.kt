/*
 * Stores one-way boolean flags in a private SharedPreferences file. Each query reads its key with
 * a default of false, and each mark call sets that key to true. Nothing here clears a flag, so
 * once marked it stays true until the app data is removed. Query and mark methods pair up only
 * through the shared key constants in the companion object.
 */
package com.ZenneZo.addwatermark.main

import android.content.Context

class AppPreferencesStore(context: Context) {

    /**
     * Opened once per instance. MODE_PRIVATE keeps the file readable only by this app.
     */
    private val preferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isCreateWmFeedbackSubmitted(): Boolean {
        return preferences.getBoolean(KEY_CREATE_WM_FEEDBACK_SUBMITTED, false)
    }

    fun isFreshInstall(): Boolean {
        // Returns false until markFreshInstall has been called, because an absent key falls back
        // to false.
        return preferences.getBoolean(KEY_FRESH_INSTALL, false)
    }

    fun isImageFeedbackSubmitted(): Boolean {
        return preferences.getBoolean(KEY_IMAGE_FEEDBACK_SUBMITTED, false)
    }

    fun isOnboardingSurveySubmitted(): Boolean {
        return preferences.getBoolean(KEY_ONBOARDING_SURVEY_SUBMITTED, false)
    }

    fun isUserInstallModeSubmitted(): Boolean {
        return preferences.getBoolean(KEY_USER_INSTALL_MODE_SUBMITTED, false)
    }

    fun isVideoFeedbackSubmitted(): Boolean {
        return preferences.getBoolean(KEY_VIDEO_FEEDBACK_SUBMITTED, false)
    }

    fun markCreateWmFeedbackSubmitted() {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later read sees true even before the write finishes.
        val editor = preferences.edit()
        editor.putBoolean(KEY_CREATE_WM_FEEDBACK_SUBMITTED, true)
        editor.apply()
    }

    fun markImageFeedbackSubmitted() {
        val editor = preferences.edit()
        editor.putBoolean(KEY_IMAGE_FEEDBACK_SUBMITTED, true)
        editor.apply()
    }

    fun markOnboardingSurveySubmitted() {
        val editor = preferences.edit()
        editor.putBoolean(KEY_ONBOARDING_SURVEY_SUBMITTED, true)
        editor.apply()
    }

    fun markFreshInstall() {
        val editor = preferences.edit()
        editor.putBoolean(KEY_FRESH_INSTALL, true)
        editor.apply()
    }

    fun markUserInstallModeSubmitted() {
        val editor = preferences.edit()
        editor.putBoolean(KEY_USER_INSTALL_MODE_SUBMITTED, true)
        editor.apply()
    }

    fun markVideoFeedbackSubmitted() {
        val editor = preferences.edit()
        editor.putBoolean(KEY_VIDEO_FEEDBACK_SUBMITTED, true)
        editor.apply()
    }

    /**
     * The key strings are what is stored on disk. Renaming one makes flags saved earlier read as
     * false.
     */
    companion object {
        private const val PREFERENCES_NAME = "AppPreferences"
        private const val KEY_CREATE_WM_FEEDBACK_SUBMITTED = "create_wm_feedback_submitted"
        private const val KEY_FRESH_INSTALL = "fresh_install"
        private const val KEY_IMAGE_FEEDBACK_SUBMITTED = "image_feedback_submitted"
        private const val KEY_ONBOARDING_SURVEY_SUBMITTED = "onboarding_survey_submitted"
        private const val KEY_USER_INSTALL_MODE_SUBMITTED = "user_install_mode_submitted"
        private const val KEY_VIDEO_FEEDBACK_SUBMITTED = "video_feedback_submitted"
    }
}
