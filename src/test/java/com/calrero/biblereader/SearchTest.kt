/*
 * Robolectric tests of SearchActivity. chapter writes verse files into the app's files directory
 * as English/book/chapter.json, and start opens the screen for that Bible. search types a word,
 * taps the field to begin and waits for the refresh indicator to go off, then reads the references
 * of the shown rows. idle advances the main looper's clock so batches can run, while
 * firstMatchShown steps it one task at a time to halt partway through a search. Covered here:
 * batch counts, the bold-italic match, the result for a tapped row, book filtering, letter case,
 * stopping and non-Latin words.
 */
package com.calrero.biblereader

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.reference
import com.calrero.biblereader.TestSupport.startHost
import com.calrero.biblereader.TestSupport.waitFor
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * lateinit, set by start, which every test calls, so end can always take it down.
     */
    private lateinit var controller: ActivityController<SearchActivity>

    @Before
    fun host() = startHost()

    /** SearchActivity stays on EventBus until it stops. */
    @After
    fun end() = controller.pause().stop().destroy().let { }

    /** Writes one chapter of the "English" Bible whose verses have the given texts. */
    private fun chapter(book: Int, chapter: Int, vararg texts: String) {
        val array = JSONArray()
        // Each verse becomes an object with its zero-based verseId, its reference as verseInfo and
        // its text.
        texts.forEachIndexed { v, text -> array.put(JSONObject().put("verseId", v).put("verseInfo", reference(book, chapter, v)).put("verse", text)) }
        // Parent directories are made first, so a file can be written for any book and chapter.
        File(context.filesDir, "English/$book/$chapter.json").apply { parentFile!!.mkdirs() }.writeText(array.toString())
    }

    /** Lets the app's threads run while the clock moves on (each batch is posted 1 s later). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** Types [text] and taps the field, which starts the search; waits until its batches stop. */
    private fun search(activity: SearchActivity, text: String): List<String> {
        // Clicking the field itself, not a button, is what starts the search.
        activity.findViewById<EditText>(R.id.search_text).apply { setText(text); performClick() }
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // Waits up to 30 s of real time, since a search may run many batches.
        waitFor("search", 30000) { idle(); !refresh.isRefreshing }
        return references(activity)
    }

    private fun rows(activity: SearchActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives an explicit 1000 by 100000
        // frame so every row is created.
        list.measure(0, 0); list.layout(0, 0, 1000, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun references(activity: SearchActivity) = rows(activity).map { it.findViewById<TextView>(R.id.verse_info).text.toString() }

    /** Runs the main looper's tasks one by one while the search's first batch runs, until it shows a match. */
    private fun firstMatchShown(activity: SearchActivity) {
        val end = System.currentTimeMillis() + 10000
        // runOneTask runs a single queued task, so the loop can stop right after the task that
        // added the first match; the short real sleep lets the app's other threads make progress.
        while (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 0) {
            // Fails after 10 s of real time instead of spinning forever.
            assertTrue("timed out waiting for a match", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(1)
        }
    }

    private fun start(): SearchActivity {
        controller = Robolectric.buildActivity(SearchActivity::class.java, Intent(context, SearchActivity::class.java).putExtra("bible_name", "English")).setup()
        return controller.get()
    }

    @Test
    fun searchFindsMarkedVersesInBatchesAndReturnsTheTappedOne() {
        chapter(0, 0, "In the beginning was the Word", "The Word was with God")
        // Eight verses in chapter 41, which falls in the second batch.
        chapter(0, 40, *Array(8) { "Word number $it" })
        chapter(1, 0, "Word of the next book")
        val search = start()
        // 2 hits in the first batch (chapters 0-29) are too few, so the next one runs; 10 hits end the search.
        assertEquals(listOf(reference(0, 0, 0), reference(0, 0, 1)) + (0..7).map { reference(0, 40, it) }, search(search, "Word"))
        // The first match, "In the beginning was the Word", must have one BOLD_ITALIC span over
        // characters 25 to 29, the word "Word".
        val first = rows(search)[0].findViewById<TextView>(R.id.verse_textview).text as Spanned
        assertEquals(listOf(25 to 29), first.getSpans(0, first.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD_ITALIC }.map { first.getSpanStart(it) to first.getSpanEnd(it) })
        // Row 3 is the second verse of chapter 41. Tapping its reference must return book 0,
        // chapter 40 and verse 1, all zero-based, with RESULT_OK.
        rows(search)[3].findViewById<View>(R.id.verse_info).performClick()
        val result = shadowOf(search).resultIntent
        assertEquals(listOf(0, 40, 1), listOf(result.getIntExtra("book", -1), result.getIntExtra("chapter", -1), result.getIntExtra("verse", -1)))
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
    }

    @Test
    fun oneBookFindsTextOfTheSameCaseAndClearingStops() {
        chapter(0, 0, "Word in Genesis")
        chapter(1, 0, "Word here", "Words here", "the word here", "The Word.")
        chapter(1, 1, "वह भेड़ों का चरवाहा है")
        chapter(1, 35, "Word later")
        val search = start()
        // Spinner position 2 limits the search to Exodus, book 1, so the Genesis match must not
        // appear.
        search.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(2, false)
        idle()
        // Matching is by substring and case-sensitive: "Words" matches but "the word" does not.
        // Chapter 36 is found in a later batch.
        assertEquals(listOf("Exodus 1:1", "Exodus 1:2", "Exodus 1:4", "Exodus 36:1"), search(search, "Word"))
        // Again, cleared once the first batch is shown: no later batch runs.
        search.findViewById<EditText>(R.id.search_text).performClick()
        waitFor("first batch") { idle(); rows(search).isNotEmpty() }
        // close clears the search once rows are shown. Two seconds of idling follow, so any later
        // batch would have had time to run.
        search.findViewById<View>(R.id.close).performClick()
        repeat(20) { idle(); Thread.sleep(100) }
        // The list stays empty and the empty-state message is shown.
        assertEquals(listOf(0, View.VISIBLE), listOf(rows(search).size, search.findViewById<View>(R.id.info_msg).visibility))
        assertFalse(search.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing)
        // a word ending in a vowel sign
        assertEquals(listOf("Exodus 2:1"), search(search, "चरवाहा"))
    }

    @Test
    fun aSearchStartedOrClearedWhileABatchRunsStopsIt() {
        // a long first batch: every verse of Exodus 1-30 holds the word, the last one "Light" too
        for (c in 0 until 30) chapter(1, c, *Array(20) { if (c == 29 && it == 19) "Word and Light" else "Word $it" })
        // Every verse matches, so the first batch is long enough to be interrupted partway
        // through.
        val search = start()
        search.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(2, false)
        idle()
        val field = search.findViewById<EditText>(R.id.search_text)
        field.setText("Word")
        field.performClick()
        // Stops as soon as one match is listed, while the batch is still running.
        firstMatchShown(search)
        // the new search alone fills the list
        assertEquals(listOf("Exodus 30:20"), search(search, "Light"))
        // Started again and stopped at its first match, this time to test clearing the field.
        field.setText("Word")
        field.performClick()
        firstMatchShown(search)
        // text cleared without a tap: the running batch clears the list and stops
        field.setText("")
        // Emptying the field without a tap is enough to stop the search; the wait ends when the
        // indicator goes off.
        waitFor("stopped") { idle(); !search.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing }
        assertEquals(listOf(0, View.VISIBLE), listOf(rows(search).size, search.findViewById<View>(R.id.info_msg).visibility))
    }
}
