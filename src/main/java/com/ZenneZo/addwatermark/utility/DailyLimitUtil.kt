/*
 * Tracks the free user's per-day photo, PDF and video counts in one DailyLimit row, and reminds
 * the user when a new day begins. withToday opens the database, resets the counts when the stored
 * date differs from today, runs the given block and closes the database. getRemainingCount and
 * incrementUsage both go through it. scheduleNotification sets an alarm for the coming local
 * midnight that fires ReminderReceiver. The receiver posts a notification that opens the app. The
 * companion's channel id and notification id are shared by both.
 */
package com.ZenneZo.addwatermark.utility

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ZenneZo.addwatermark.R
import storage.DailyLimit
import storage.TemplateDatabaseHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The free user's daily limits, kept in the one DAILY_LIMIT row: what was used counts since
 * LAST_DATE, and the counts start again at 0 on a new day.
 */
class DailyLimitUtil(private val mainActivity: Context) {

    /**
     * A new database helper is opened for each call and closed in finally, even if the block
     * throws. With no DailyLimit row, the block never runs and null is returned.
     */
    private fun <T> withToday(block: (TemplateDatabaseHelper, DailyLimit) -> T): T? {
        val db = TemplateDatabaseHelper.create(mainActivity)
        try {
            val limit = db.getDailyLimit() ?: return null
            // Days are compared as yyyy-MM-dd strings, so any differing day, whether earlier or
            // later, resets the counts.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            if (limit.lastDate != today) {
                limit.localPhotoLimit = 0
                limit.localPdfLimit = 0
                limit.localVideoLimit = 0
                limit.lastDate = today
                // The reset is written before the block runs, so the block always sees today's
                // zeroed counts.
                db.updateDailyLimit(limit)
            }
            return block(db, limit)
        } finally {
            db.close()
        }
    }

    /** How many more images may be watermarked today. */
    fun getRemainingCount(): Int =
        withToday { _, limit -> maxOf(0, limit.serverPhotoLimit - limit.localPhotoLimit) } ?: 0

    fun incrementUsage(type: ExportType) {
        // With no DailyLimit row, nothing is counted.
        withToday { db, limit ->
            when (type) {
                ExportType.PHOTO -> limit.localPhotoLimit++
                ExportType.PDF -> limit.localPdfLimit++
                ExportType.VIDEO -> limit.localVideoLimit++
            }
            // Only the counter that changed differs from the row as read, and the whole row is
            // written back.
            db.updateDailyLimit(limit)
        }
    }

    /** Reminds the user at midnight, when today's limit starts again. */
    fun scheduleNotification() {
        val midnight = Calendar.getInstance().apply {
            // Adding a day and then zeroing the time gives the next local midnight. At 23:30 or at
            // 00:10, the alarm is set for the midnight that starts the following day.
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The same request code and intent each time mean a repeated call replaces the earlier
        // alarm instead of adding a second one.
        val reminder = PendingIntent.getBroadcast(
            mainActivity, 0, Intent(mainActivity, ReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = mainActivity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // set is inexact from API 19 on, so the reminder may arrive some time after midnight.
        alarmManager.set(AlarmManager.RTC_WAKEUP, midnight.timeInMillis, reminder)
    }

    class ReminderReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Notification channels exist from Android O on. Creating a channel that already
            // exists leaves it as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.daily_limit_channel), NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            val open = PendingIntent.getActivity(
                context, 0, context.packageManager.getLaunchIntentForPackage(context.packageName),
                PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_limit_reminder))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            // A fixed id means each new reminder replaces the one before it.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        }
    }

    private companion object {
        const val CHANNEL_ID = "daily_limit"
        const val NOTIFICATION_ID = 4301
    }
}
