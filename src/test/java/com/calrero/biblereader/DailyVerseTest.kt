/*
 * Drives the daily-verse push path end to end under Robolectric. A test writes a small Bible,
 * marks it in preferences, hands MyFirebaseMessagingService a RemoteMessage and reads back the
 * single notification it posts. The notification's text is compared with TestSupport.verseText,
 * and its content intent is replayed into MainActivity, first as a launch and then through
 * onNewIntent, to check that the reader lands on that verse. Other tests cover dates other than
 * today, data missing from disk, a non-US default locale and the token callbacks of both Firebase
 * services.
 */
package com.calrero.biblereader

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.Notification.MyFirebaseIdService
import com.calrero.biblereader.Notification.MyFirebaseMessagingService
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.verseText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DailyVerseTest {
    @Before
    fun host() = TestSupport.startHost()

    /**
     * Recomputed on every read as UTC dd.MM.yyyy with Locale.US digits. Pushes default to it, so
     * the service treats them as today's, while any other string, such as the fixed one in the
     * fallback test, is not today.
     */
    private val today get() = SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun markBible() {
        // Two chapters go on disk, book 0 chapter 0 and book 1 chapter 2, with 40 verses each.
        // Pushes address them with 1-based strings, so "2", "3", "4" means book index 1, chapter
        // index 2 and verse index 3.
        TestSupport.writeBible("English", listOf(0 to 0, 1 to 2), verses = 40)
        // commit() writes synchronously, so the marked Bible is in place before the service reads
        // it. With it cleared the service posts nothing, as the fallback test shows.
        context.getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE).edit().putString("marked_bible", "English").commit()
    }

    /** Delivers a push to the service; returns the notification it left, if any. */
    private fun push(book: String, chapter: String, verse: String, date: String = today): Notification? {
        // Cancelling first leaves only this push's notification, so singleOrNull below returns it,
        // or null when the service posted none.
        val manager = context.getSystemService(NotificationManager::class.java).apply { cancelAll() }
        // The service goes through create() before onMessageReceived is called on the test thread,
        // with all four data fields as strings.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("x@gcm.googleapis.com").addData("book_id", book).addData("chapter_id", chapter)
                .addData("verse_id", verse).addData("date", date).build())
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    /**
     * The notification's body text, which is the verse the service chose.
     */
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Robolectric keeps the Intent a PendingIntent was made from, which is what a tap on the
     * notification would start.
     */
    private fun Notification.target(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun todaysVerseIsNotifiedAndItsTapOpensTheReaderThere() {
        markBible()
        // verseText takes 0-based book, chapter and verse, so push("2", "3", "4") expects
        // verseText(1, 2, 3). The tap intent is kept for the launch below.
        val tap = push("2", "3", "4")!!.run { assertEquals(verseText(1, 2, 3), text()); target() }
        // setup() takes the activity through create, start and resume with the tap intent as its
        // launch intent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        val main = controller.get()
        // Waits for the chapter adapter to fill before checking which chapter and verse it shows.
        TestSupport.waitFor("chapter") { main.findViewById<RecyclerView>(R.id.bible_viewer).adapter?.itemCount == 41 }
        assertEquals("Exodus", main.findViewById<TextView>(R.id.book_textview).text)
        assertEquals("3", main.findViewById<TextView>(R.id.chapter_textview).text)
        // The reader's verse position is 1-based, so verse index 3 of the push shows here as 4.
        assertEquals(4, main.mCurrentVerse)
        assertEquals("4", TestSupport.firstVerse(main, 4))
        // The app already open: the tap arrives through onNewIntent.
        val back = push("1", "1", "2")!!.target()
        controller.newIntent(back)
        TestSupport.waitFor("Genesis 1") { main.findViewById<TextView>(R.id.book_textview).text == "Genesis" }
        // Book and chapter are 0-based and the verse is 1-based, so push("1", "1", "2") leaves the
        // reader at 0, 0, 2.
        assertEquals(listOf(0, 0, 2), listOf(main.mCurrentBook, main.mCurrentChapter, main.mCurrentVerse))
        controller.pause().stop().destroy()
    }

    @Test
    fun otherDatesAndMissingDataFallBackOrShowNothing() {
        markBible()
        // A date string other than today's leaves no notification at all.
        assertEquals(null, push("2", "3", "4", "01.01.2000"))
        // A verse not in the chapter: its first verse; a chapter not on disk: the Bible's first verse.
        push("2", "3", "41")!!.run { assertEquals(verseText(1, 2, 0), text()); assertEquals(1, target().getIntExtra("notification_verse", 0)) }
        // Book "5" is index 4, which markBible never wrote. The text is therefore verseText(0, 0,
        // 0), and the intent extras read book 0, chapter 0, verse 1.
        push("5", "1", "1")!!.run {
            assertEquals(verseText(0, 0, 0), text())
            assertEquals(listOf(0, 0, 1), listOf("book", "chapter", "verse").map { target().getIntExtra("notification_$it", -1) })
        }
        // Clearing Marked_Bible removes the marked Bible, and after that even today's push posts
        // nothing.
        context.getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE).edit().clear().commit()
        assertEquals(null, push("2", "3", "4"))
    }

    @Test
    fun todayMatchesUnderALocaleWithOtherDigits() {
        markBible()
        val locale = Locale.getDefault()
        // Today's string is still formatted with Locale.US, so this checks that the service's date
        // match holds under a different default. The finally restores the default so later tests
        // in the same JVM keep it, and ?.text() turns a missing notification into a failed
        // comparison with null.
        Locale.setDefault(Locale.forLanguageTag("mr"))
        try { assertEquals(verseText(1, 2, 3), push("2", "3", "4")?.text()) } finally { Locale.setDefault(locale) }
    }

    @Test
    fun newTokensAreLoggedAndTheTokenEventIsHandled() {
        // onNewToken is called directly on a created service and must log the token under the tag
        // "Token".
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertTrue(ShadowLog.getLogsForTag("Token").any { it.msg == "token-1" })
        // No token server here: the test plays its part, leaving the token it would have issued in
        // firebase-iid's token store (with its no-backup marker, or the new store clears what it finds)...
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString(
            "|T|${context.getString(R.string.gcm_defaultSenderId)}|*",
            JSONObject().put("token", "token-2").put("appVersion", "0").put("timestamp", System.currentTimeMillis()).toString()).commit()
        File(context.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        // ...read by a store made on this test's files: the static one (FirebaseInstanceId.zzb, a zzaz) is
        // made once a JVM, by whichever test first started Firebase.
        val storeField = FirebaseInstanceId::class.java.getDeclaredField("zzb").apply { isAccessible = true }
        // The earlier static store is kept so the finally below can put it back, leaving later
        // tests in this JVM with the store they started with.
        val earlier = storeField.get(null)
        // Reflection builds a new store on this test's Context and sets it in the static field.
        storeField.set(null, Class.forName("com.google.firebase.iid.zzaz").getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(context))
        try {
            // The token event reaches onTokenRefresh, which logs the token issued.
            Robolectric.buildService(MyFirebaseIdService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        } finally { storeField.set(null, earlier) }
        // With the store swapped, onTokenRefresh must have read token-2 from the preferences
        // written above and logged it under "Refreshed token: ".
        assertTrue(ShadowLog.getLogsForTag("Refreshed token: ").any { it.msg == "token-2" })
    }
}
