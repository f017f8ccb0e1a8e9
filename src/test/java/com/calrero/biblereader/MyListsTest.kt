/*
 * Drives the highlight and bookmark list screens against marks stored through DatabaseOperations.
 * Each mark is written through the same calls the reader makes and awaited on a latch. The list
 * activity is then opened for the English Bible, and loaded waits until its flag, refresh spinner
 * and scroll state allow the rows to be read. Rows are bound on fresh view holders, so the
 * reference text, background spans and bookmark star can be checked at any position. The tests
 * cover paging, the book spinner, pull to refresh, and how a tap on a reference hands book,
 * chapter and verse back to MainActivity.
 */
package com.calrero.biblereader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.reference
import com.calrero.biblereader.TestSupport.startHost
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.TestSupport.writeBible
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyListsTest {
    /**
     * These match the colour strings the highlights below are stored with, so the spans'
     * background colours can be compared.
     */
    private val blue = Color.parseColor("#3498DB")
    private val red = Color.parseColor("#FF0000")

    /**
     * Creates DatabaseOperations before marks are stored through its static calls.
     */
    @Before
    fun host() { startHost(); DatabaseOperations.getInstance(context) }

    /** Stores as the reader does, waiting for the database thread. */
    private fun stored(call: (InsertListener) -> Unit) {
        val done = CountDownLatch(1)
        call(object : InsertListener {
            override fun onInsertSuccess(tag: String) = done.countDown()
            override fun onInsertNoteSuccess(noteDbInfo: HashMap<String, JSONObject>) {}
        })
        // Waits ten seconds at most, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    private fun verse(book: Int, chapter: Int, v: Int) = JSONObject().put("bible_name", "English")
        .put("book_no", book).put("chapter_no", chapter).put("verse_name", reference(book, chapter, v))

    /**
     * Each range covers start to start + 4, in blue unless a colour is given. For example,
     * highlight(0, 0, 1, 6) later shows as a blue span from 6 to 10.
     */
    private fun highlight(book: Int, chapter: Int, v: Int, start: Int = 0, color: String = "#3498DB") = stored {
        DatabaseOperations.highlightDbOperation(verse(book, chapter, v).put("starting_pos", start)
            .put("ending_pos", start + 4).put("highlight_color", color), it)
    }

    private fun bookmark(book: Int, chapter: Int, v: Int, remove: Boolean = false) = stored {
        // remove = true stores the verse as unbookmarked, which the bookmarks list leaves out.
        DatabaseOperations.bookmarkDbOperation(verse(book, chapter, v).put("remove", remove), it)
    }

    private fun <T : Activity> open(type: Class<T>) =
        Robolectric.buildActivity(type, Intent(context, type).putExtra("bible_name", "English")).setup()

    /** Waits until the list's search and scrolling have ended, with [rows] rows (null: any); returns the list. */
    private fun loaded(activity: Activity, loading: () -> Boolean, rows: Int? = null): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.bible_viewer)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // Ready means the activity's flag reads true, the refresh spinner is off and the list is
        // idle. When rows is given, the adapter must also hold exactly that many rows.
        waitFor("list") { loading() && !refresh.isRefreshing && list.scrollState == RecyclerView.SCROLL_STATE_IDLE && (rows == null || list.adapter!!.itemCount == rows) }
        return list
    }

    /** Row [i] as the list's adapter draws it. */
    private fun row(list: RecyclerView, i: Int): View {
        // A fresh holder is bound at i, so rows not laid out on screen can be read too.
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(i))
        list.adapter!!.bindViewHolder(holder, i)
        return holder.itemView
    }

    private fun refs(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.verse_info).text.toString() }

    /** The row's highlight marks (start, end, colour) and whether it shows the bookmark star. */
    private fun marks(row: View): Pair<List<Triple<Int, Int, Int>>, Boolean> {
        val text = row.findViewById<TextView>(R.id.verse_textview).text as Spanned
        // Zero-length spans are dropped. Each kept span gives start, end and colour, paired with
        // whether the favourite star is visible.
        return text.getSpans(0, text.length, BackgroundColorSpan::class.java).filter { text.getSpanEnd(it) > text.getSpanStart(it) }
            .map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it.backgroundColor) } to (row.findViewById<View>(R.id.favourite).visibility == View.VISIBLE)
    }

    /** What a pull does once its spinner settles: the layout's own listener. */
    private fun pull(layout: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * info_msg is shown when the chosen book has no marks.
     */
    private fun info(activity: Activity) = activity.findViewById<View>(R.id.info_msg).visibility

    @Test
    fun tappingAHighlightOpensTheReaderThere() {
        writeBible("English", listOf(0 to 0, 1 to 2), verses = 40)
        // Genesis 1 verse 1 gets a red range at 0 and a blue one at 6. Book 1 chapter 2 verse 3 is
        // both highlighted and bookmarked.
        highlight(0, 0, 1, 0, "#FF0000")
        highlight(0, 0, 1, 6)
        highlight(1, 2, 3)
        bookmark(1, 2, 3)
        // Makes the reader open on the English Bible.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English").commit()
        val reader = Robolectric.buildActivity(MainActivity::class.java).setup()
        val before = reader.get()
        (before.findViewById<View>(R.id.highlights).parent as View).performClick()
        // The reader is paused and stopped, as when another activity covers it, before the list
        // activity is taken from it.
        reader.pause().stop()
        val lists = TestSupport.startNext<MyHighlightsActivity>(before)
        val list = loaded(lists.get(), { lists.get().loading })
        assertEquals(listOf(reference(0, 0, 1), reference(1, 2, 3)), refs(list))
        // Genesis 1:1 shows both ranges and no star. The Exodus verse shows its blue range with
        // the star, since it is also bookmarked.
        assertEquals(listOf(Triple(0, 4, red), Triple(6, 10, blue)) to false, marks(row(list, 0)))
        assertEquals(listOf(Triple(0, 4, blue)) to true, marks(row(list, 1)))

        // A tap on a row's reference finishes the list with book, chapter and verse extras, here
        // 1, 2 and 3.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.verse_info).performClick()
        assertTrue(lists.get().isFinishing)
        val result = shadowOf(lists.get()).resultIntent
        assertEquals(listOf(1, 2, 3), listOf("book", "chapter", "verse").map { result.getIntExtra(it, -1) })
        lists.pause().stop().destroy()
        // The reader restarts, gets the list's result through TestSupport.returnResult, and only
        // then resumes, as on a return from a covering activity.
        reader.restart()
        TestSupport.returnResult(before, 1, lists.get())
        reader.resume()
        // The wait needs a MainActivity instance other than before, positioned at verse 3.
        waitFor("reader at the verse") { reader.get() !== before && reader.get().mCurrentVerse == 3 }
        val main = reader.get()
        waitFor("chapter") { main.findViewById<RecyclerView>(R.id.bible_viewer).adapter?.itemCount == 41 }
        assertEquals("Exodus", main.findViewById<TextView>(R.id.book_textview).text)
        assertEquals("3", main.findViewById<TextView>(R.id.chapter_textview).text)
        assertEquals("4", TestSupport.firstVerse(main, 4))
        reader.pause().stop().destroy()
    }

    @Test
    fun highlightsPageByBookAndRefresh() {
        // Four chapters of 9 verses each: Genesis 1, Genesis 41, Exodus 3, and book 2 chapter 0.
        writeBible("English", listOf(0 to 0, 0 to 40, 1 to 2, 2 to 0), verses = 9)
        // Nine highlighted verses in Genesis 1 plus one in Genesis 41 make ten, the first load's
        // target. The Exodus verse arrives only with the next page.
        for (v in 0..8) highlight(0, 0, v)
        highlight(0, 40, 1)
        highlight(1, 2, 3)
        val lists = open(MyHighlightsActivity::class.java)
        val a = lists.get()
        // The first load reads batches of 30 chapters until 10 rows are shown: Genesis 41 is in the second.
        val list = loaded(a, { a.loading }, 10)
        assertEquals((0..8).map { reference(0, 0, it) } + reference(0, 40, 1), refs(list))
        // Scrolling to the last row asks for the next page, which adds the Exodus verse as row 10.
        list.smoothScrollToPosition(9)
        loaded(a, { a.loading }, 11)
        assertEquals(reference(1, 2, 3), refs(list)[10])

        // setSelection(n, false): the framework's path (Robolectric's setSelection(n) also calls the listener itself)
        val spinner = a.findViewById<AppCompatSpinner>(R.id.book_spinner)
        // Spinner positions run one above the book index: position 2 lists only book 1, and
        // position 3 lists book 2.
        spinner.setSelection(2, false)
        loaded(a, { a.loading }, 1)
        assertEquals(listOf(reference(1, 2, 3)), refs(list))
        spinner.setSelection(3, false)
        // A book without highlights empties the list and shows the info message.
        waitFor("no highlights in Leviticus") { info(a) == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)

        highlight(2, 0, 1)
        // After the refresh, the new highlight is the book's single row and the info message is
        // gone.
        pull(a.findViewById(R.id.swipeToRefresh))
        loaded(a, { a.loading }, 1)
        assertEquals(listOf(reference(2, 0, 1)), refs(list))
        assertEquals(View.GONE, info(a))
        lists.pause().stop().destroy()
    }

    @Test
    fun bookmarksListKeptBookmarksOnly() {
        writeBible("English", listOf(0 to 0, 1 to 2, 2 to 0))
        bookmark(0, 0, 1)
        bookmark(0, 0, 2)
        bookmark(0, 0, 2, remove = true) // unbookmarked: not listed
        bookmark(1, 2, 2)
        // Exodus 3:2 is also highlighted, so its list row carries the blue span as well as the
        // star.
        highlight(1, 2, 2)
        val lists = open(MyBookmarksActivity::class.java)
        val a = lists.get()
        val list = loaded(a, { a.loading })
        assertEquals(listOf(reference(0, 0, 1), reference(1, 2, 2)), refs(list))
        // Genesis 1:1 has a bookmark but no highlight, so it has no spans and shows the star.
        assertEquals(listOf<Triple<Int, Int, Int>>() to true, marks(row(list, 0)))
        assertEquals(listOf(Triple(0, 4, blue)) to true, marks(row(list, 1)))

        val spinner = a.findViewById<AppCompatSpinner>(R.id.book_spinner)
        spinner.setSelection(3, false)
        waitFor("no bookmarks in Leviticus") { info(a) == View.VISIBLE }
        spinner.setSelection(2, false)
        loaded(a, { a.loading }, 1)
        // Same tap result as in the highlights list: book 1, chapter 2 and verse 2 come back as
        // extras.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.verse_info).performClick()
        assertTrue(a.isFinishing)
        val result = shadowOf(a).resultIntent
        assertEquals(listOf(1, 2, 2), listOf("book", "chapter", "verse").map { result.getIntExtra(it, -1) })
        lists.pause().stop().destroy()
    }
}

