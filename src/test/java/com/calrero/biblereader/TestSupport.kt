/*
 * Gives Robolectric tests a fresh app process, Bible files on disk and a way to wait for the app's
 * own work. Chapter JSON is built from zero-based book, chapter and verse numbers, so a test can
 * predict every reference and text it will later read back. Waiting works by idling the main
 * looper until no other thread in the test's thread group is running app code, and only then
 * testing the caller's condition. A test is expected to call startHost before building any
 * activity, and to call waitFor after each action that starts background work and before checking
 * its outcome.
 */
package com.calrero.biblereader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test helpers: the host's process start, a small Bible as the app stores it, and waiting for the
 * app's own background threads.
 */
object TestSupport {
    /**
     * Read anew on each access, so it always follows the application Robolectric has built for the
     * current test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** What Android does when the process starts: Firebase's provider starts FirebaseApp. */
    fun startHost() {
        // Activities of earlier tests stay registered on the static default EventBus: start anew.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Creates the provider and runs its onCreate, as the process start would, before any
        // activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.calrero.biblereader.firebaseinitprovider")
        // A user's screen is in touch mode: no view takes focus by itself
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /**
     * Numbers are zero-based and shown one-based: reference(0, 0, 1) gives the first name of
     * english_books followed by " 1:2".
     */
    fun reference(book: Int, chapter: Int, verse: Int): String =
        context.resources.getStringArray(R.array.english_books)[book] + " ${chapter + 1}:${verse + 1}"

    /**
     * Differs for every (book, chapter, verse), so a check can tell which verse a shown or shared
     * text came from.
     */
    fun verseText(book: Int, chapter: Int, verse: Int) = "Word of book $book chapter $chapter verse $verse"

    /** The chapter file's JSON, as a downloaded Bible holds it. */
    fun chapterJson(book: Int, chapter: Int, verses: Int): String {
        val array = JSONArray()
        // Each entry holds verseId (zero-based), verseInfo (the shown reference) and verse (the
        // text); with verses = 0 the array is empty.
        for (v in 0 until verses) array.put(JSONObject().put("verseId", v)
            .put("verseInfo", reference(book, chapter, v)).put("verse", verseText(book, chapter, v)))
        return array.toString()
    }

    /** Writes filesDir/<bible>/<book>/<chapter>.json for each (book, chapter). */
    fun writeBible(bible: String, chapters: List<Pair<Int, Int>>, verses: Int = 3) {
        for ((book, chapter) in chapters) {
            // Paths are relative to filesDir: writeBible("English", listOf(0 to 0)) writes
            // English/0/0.json and overwrites any earlier file there.
            val file = File(context.filesDir, "$bible/$book/$chapter.json")
            file.parentFile!!.mkdirs()
            file.writeText(chapterJson(book, chapter, verses))
        }
    }

    /** A download: <bible>.zip holding <bible>/<book>/<chapter>.json. */
    fun zipBible(bible: String, chapters: List<Pair<Int, Int>>, zip: File, verses: Int = 3) {
        zip.parentFile!!.mkdirs()
        // use closes the stream, and closing is what writes the zip's central directory, so the
        // archive is complete only once this block ends.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            for ((book, chapter) in chapters) {
                out.putNextEntry(ZipEntry("$bible/$book/$chapter.json"))
                out.write(chapterJson(book, chapter, verses).toByteArray())
                out.closeEntry()
            }
        }
    }

    /** Whether no other thread of the app runs its code (its database and file workers) or is just starting. */
    private fun appThreadsDone() = Thread.getAllStackTraces().none { (thread, stack) ->
        thread != Thread.currentThread() && thread.threadGroup == Thread.currentThread().threadGroup &&
            (stack.any { it.className.startsWith("com.calrero.biblereader.") } || stack.all { it.className == "java.lang.Thread" })
    }

    /**
     * Runs the main looper until the app's own threads have finished and [done] holds, so that a
     * worker of one step cannot report into the next, nor the check's reads race the app's writes.
     */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The looper is idled a second time because a worker may post its result just before
            // it ends, and the threads are checked again in case that posted work started new
            // ones.
            if (appThreadsDone()) {
                shadowOf(Looper.getMainLooper()).idle()
                if (appThreadsDone() && done()) return
            }
            // done() has been tried at least once before this point, and the assertion fails the
            // test instead of looping past the deadline.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets queued work on the main looper and the app's threads settle. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        // Unlike waitFor, this runs for a fixed time and does not look at the app's threads.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the activity that [from] started last, with its intent, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> startNext(from: Activity): ActivityController<T> {
        // nextStartedActivity takes the intent off the shadow's queue, so each call sees the next
        // intent that was started.
        val intent: Intent = shadowOf(from).nextStartedActivity
        // The class is loaded from the component's name, so the intent must name a component;
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
    }

    /** Hands [to]'s result back to [from], as Android does when [to] finishes. */
    fun returnResult(from: Activity, requestCode: Int, to: Activity) {
        // requestCode is not read: the intent comes from the next activity started for result on
        // from, and that call consumes it.
        shadowOf(from).receiveResult(shadowOf(from).nextStartedActivityForResult.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> {
        // A hidden view hides its whole subtree; texts are collected depth-first in child order.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** The number of the first verse row the reader shows, once it is [verse] or a wait for its scroll ends. */
    fun firstVerse(main: MainActivity, verse: Int): String {
        val manager = main.findViewById<RecyclerView>(R.id.bible_viewer).layoutManager as LinearLayoutManager
        // row 0 is the chapter's header
        fun shown() = manager.findViewByPosition(maxOf(1, manager.findFirstVisibleItemPosition()))?.findViewById<TextView>(R.id.verse_id)?.text.toString()
        // Each round also moves the main looper's clock on by 20 ms so a smooth scroll can
        // advance; runCatching swallows the timeout, so whatever row is shown then is returned
        // instead of failing the test.
        runCatching { waitFor("verse $verse on top") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); shown() == "$verse" } }
        return shown()
    }

    fun nightMode(on: Boolean) {
        // commit writes synchronously, so the setting is in place before the next activity reads
        // it.
        context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE).edit().putString("NightModeEnable", if (on) "Yes" else "No").commit()
    }
}
