/*
 * Turns an incoming Firebase data message that names a book, chapter and verse into a local
 * "Today's Verse" notification. onMessageReceived reads the selected bible name from shared
 * preferences and, when one is set, hands the message to getTodayVerse. getTodayVerse loads the
 * matching chapter JSON from app storage through getJsonArrayFrom and picks the verse text. The
 * position stays zero-based until createNotification builds the channel and the tap intent back to
 * MainActivity, then posts the notification. mCurrentBibleName is the state shared between the
 * entry point and the lookup, so it must be assigned before getTodayVerse runs.
 */
package com.calrero.biblereader.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calrero.biblereader.MainActivity
import com.calrero.biblereader.R

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Preferences handle, created on the first received message and reused afterwards.
     */
    private var mSharedPref: SharedPreferences? = null
    /**
     * Folder name of the selected bible under filesDir, assigned on each message before the lookup
     * reads it.
     */
    private lateinit var mCurrentBibleName : String
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("Token", token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d("Message received", message.data.toString())

        // Any failure while reading preferences or the message is caught and printed here, so it
        // does not propagate out of the callback.
        try {
            if (mSharedPref == null)
                mSharedPref = getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE)

            // An empty default means no bible has been chosen, and then no notification is
            // produced.
            mCurrentBibleName = mSharedPref?.getString("marked_bible", "")!!

            if (message.data != null) {
                if (mCurrentBibleName != "")
                    getTodayVerse(message)
            }
        } catch (aE: Exception) {
            aE.printStackTrace()
        }

    }

    private fun getTodayVerse(remoteMessage: RemoteMessage) {
        try {
            var book = 0
            var chapter = 0
            var verse = 0
            var message = ""

            // Message ids are one-based while the stored folders and files are zero-based, so
            // book_id "1" with chapter_id "3" resolves to <bible>/0/2.json.
            book = Integer.parseInt(remoteMessage.data["book_id"]!!) - 1
            chapter = Integer.parseInt(remoteMessage.data["chapter_id"]!!) - 1
            verse = Integer.parseInt(remoteMessage.data["verse_id"]!!) - 1
            var date = remoteMessage.data["date"]!!
            var bibleLocator = "${filesDir.absolutePath}/${mCurrentBibleName}/$book/$chapter.json"

            var chapterFile = File(bibleLocator)

            val chapterVerses = getJsonArrayFrom(chapterFile)

            if (chapterVerses != null) {
                val verseLimiter = chapterVerses.length() - 1

                // Linear search for the entry whose verseId equals the zero-based verse index as
                // text, so verse_id "5" matches verseId "4".
                for (verseRef_id in 0..verseLimiter) {
                    var jsonObByIndex: JSONObject = chapterVerses.getJSONObject(verseRef_id)
                    if (jsonObByIndex.getString("verseId") == verse.toString()) {
                        message = jsonObByIndex.getString("verse")
                        break
                    }
                    if (verseRef_id == verseLimiter) {
                        break
                    }
                }

                // If nothing matched, message is still empty, so the chapter's first verse is
                // shown and the index is reset to point at it.
                if (message == "") {
                    message = chapterVerses.getJSONObject(0).getString("verse")
                    verse = 0
                }
            } else {
                // Chapter file missing: fall back to the first verse of the bible
                val firstChapter = getJsonArrayFrom(File("${filesDir.absolutePath}/${mCurrentBibleName}/0/0.json"))
                // Book and chapter are reset as well, so that tapping the notification opens the
                // same position whose text is shown.
                message = firstChapter!!.getJSONObject(0).getString("verse")
                book = 0
                chapter = 0
                verse = 0
            }

            var verseIds = intArrayOf(book, chapter,verse)

            // Today's date is formatted in UTC with the dd.MM.yyyy pattern and compared with the
            // message's date field as text. Only a message dated for the current UTC day becomes a
            // notification; others are just logged.
            val timeZone = TimeZone.getTimeZone("UTC")
            val format = SimpleDateFormat("dd.MM.yyyy", Locale.US)
            format.timeZone = timeZone
            var currentDate = format.format(Date())
            if(currentDate == date) {
                createNotification(message, verseIds, this)
            }
            else {
                Log.d("Old","Notifictions")
            }

        } catch (aE: java.lang.Exception) {
            aE.printStackTrace()
        }
    }

    private fun getJsonArrayFrom(chapterFile: File): JSONArray? {
        try {
            // The whole file is read as text and parsed as one JSON array. A missing file or
            // invalid JSON yields null, which getTodayVerse treats as a missing chapter.
            val inputAsString = FileInputStream(chapterFile).bufferedReader().use { it.readText() }
            return JSONArray(inputAsString)
        } catch(e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun createNotification(aMessage: String, verseArr: IntArray, context: Context) {
        // The current time gives each intent a distinct action, so a new notification's
        // PendingIntent does not match and reuse an earlier one.
        val actionSuffix = System.currentTimeMillis().toInt()
        val channelId = context.getString(R.string.app_name)
        val channelName = context.getString(R.string.app_name)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O onward. The channel id and name both
        // come from the app name, and the channel is created only when it is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
        }
        val builder = NotificationCompat.Builder(context, channelId)
        //When we click on notification that time operation will perform
        val notificationIntent = Intent(context, MainActivity::class.java)
        notificationIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        notificationIntent.action = "Notification$actionSuffix"
        notificationIntent.putExtra("notification_book", verseArr[0])
        notificationIntent.putExtra("notification_chapter", verseArr[1])
        // Book and chapter stay zero-based in the extras, but the verse goes back to one-based
        // form, so index 4 is sent as 5.
        notificationIntent.putExtra("notification_verse", (verseArr[2] + 1))
        val pendingNotificationIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        builder
            .setContentTitle("Today's Verse")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setContentText(aMessage)
            .setContentIntent(pendingNotificationIntent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(aMessage))
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(NotificationManager.IMPORTANCE_HIGH)

        builder.setColor(resources.getColor(R.color.colorPrimaryDark))


        // The fixed id 0 makes each new verse notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build())
    }
}
