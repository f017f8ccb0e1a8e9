/*
 * Drives the reader's verse popup in MainActivity, running under Robolectric against a one-chapter
 * "English" Bible written to filesDir. Each test opens the reader, taps or long-presses a verse
 * row, and clicks an action in the latest popup window. It then waits with TestSupport.waitFor
 * until both the Room database files and the in-memory chapter JSON show the change. Verse indices
 * are zero-based, and the adapter's row 0 is the chapter header, so verse i is at adapter position
 * i + 1. Every query opens its own Room instance by file name and closes it again, so it reads
 * what the app itself wrote.
 */
package com.calrero.biblereader

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Selection
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.fragments.ViewNotesFragment
import com.calrero.biblereader.modal.HighlightDb
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Job 6: the actions of a verse in the reader, opened by tapping or long-pressing it. */
@RunWith(RobolectricTestRunner::class)
class VerseActionsTest {
    /**
     * Set only by open(); close() checks isInitialized so that a test failing before open() does
     * not throw again in teardown.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun host() = TestSupport.startHost()

    @After
    fun close() { if (::controller.isInitialized) controller.pause().stop().destroy() }

    /** The reader at Genesis 1 of "English"; [first] is verse 1's text as the Bible file holds it. */
    private fun open(first: String = TestSupport.verseText(0, 0, 0)) {
        TestSupport.writeBible("English", listOf(0 to 0))
        val file = File(context.filesDir, "English/0/0.json")
        // Only verse 1's text is replaced; verses 2 and 3 keep TestSupport.verseText.
        file.writeText(JSONArray(file.readText()).apply { getJSONObject(0).put("verse", first) }.toString())
        // Written with commit before setup(), so the selection is already stored when the activity
        // starts and loads its Bible.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English").commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Verse 3's row (index 2) being bound with the Bible's name shows that the chapter has
        // loaded.
        waitFor("verses") { verse(2)?.bibleName == "English" }
    }

    /**
     * Position i + 1 skips the chapter header row; null when that row is not laid out.
     */
    private fun verse(i: Int) = main.findViewById<RecyclerView>(R.id.bible_viewer)
        .findViewHolderForAdapterPosition(i + 1)?.itemView?.findViewById<BibleTextview>(R.id.verse_textview)

    /**
     * Verse i's object in the chapter array the activity holds, where highlight, bookmark and note
     * flags show up.
     */
    private fun json(i: Int) = main.currentJsonArray!!.getJSONObject(i)

    private fun popup() = shadowOf(context as android.app.Application).latestPopupWindow!!

    /**
     * performClick returns false when the view has no click listener, so an action that does
     * nothing fails here.
     */
    private fun action(id: Int) = assertTrue(popup().contentView.findViewById<View>(id).performClick())

    /** A finger's tap at the start of [line] of verse [i]. */
    private fun tap(i: Int, line: Int) {
        // One pixel below the line's top at x = 0 puts the touch on that line's first character.
        val y = verse(i)!!.layout.getLineTop(line) + 1f
        val t = SystemClock.uptimeMillis()
        verse(i)!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, y, 0))
        verse(i)!!.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 0f, y, 0))
        // Moving the clock past the double-tap timeout lets the tap count as a single tap instead
        // of waiting for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10L))
    }

    /**
     * start and end are character offsets into the shown text, where "<br>" has become one "\n".
     */
    private fun select(i: Int, start: Int, end: Int) = Selection.setSelection(verse(i)!!.text as Spannable, start, end)

    /**
     * A null array gives an empty list, so a verse with no highlights compares equal to
     * emptyList().
     */
    private fun ranges(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it).run { getInt("starting_position") to getInt("ending_position") } }

    private fun <T> db(name: String, query: (HighlightDb) -> T): T {
        // Main-thread queries are allowed because Robolectric runs the test on the main thread;
        // closing in finally keeps each check from holding the file open.
        val db = Room.databaseBuilder(context, HighlightDb::class.java, name).allowMainThreadQueries().build()
        try { return query(db) } finally { db.close() }
    }

    /**
     * Each stored row of book 0, chapter 0 becomes its verse_name paired with the ranges in its
     * datas JSON's "datas" array.
     */
    private fun stored() = db("highlightDb.db") { d -> d.highlightDao().filterHighlights("English", 0, 0).map { it.verse_name to ranges(JSONObject(it.datas!!).getJSONArray("datas")) } }

    @Test
    fun highlightSelectionThenRemoveItByTappingInside() {
        // "<br>" is a line break in the shown text: "In the beginning\nGod created ...", "G" at 17
        open("In the beginning<br>God created the heaven")
        tap(0, 1)
        assertTrue(popup().isShowing)
        action(R.id.add_highlight)
        assertEquals("Select a text to highlight", ShadowToast.getTextOfLatestToast())
        // a selection from the verse's first letter
        select(0, 0, 20)
        action(R.id.add_highlight)
        // 0 to 20 covers "In the beginning\nGod": 16 letters and spaces, the break at 16 and "God"
        // at 17 to 19.
        waitFor("first range") { ranges(json(0).optJSONArray("highlight")) == listOf(0 to 20) && stored().size == 1 }
        // A long press opens the popup again for the second range.
        verse(0)!!.performLongClick()
        // 21 to 28 is "created", after the space at 20.
        select(0, 21, 28)
        action(R.id.add_highlight)
        val both = listOf(0 to 20, 21 to 28)
        // Both ranges stay, in order, in the single row stored for Genesis 1:1.
        waitFor("second range") { stored() == listOf("Genesis 1:1" to both) && ranges(json(0).optJSONArray("highlight")) == both }
        // The tap lands on offset 17, inside the range 0 to 20, so the popup offers removal
        // instead.
        tap(0, 1)
        waitFor("remove popup") { popup().contentView.findViewById<View>(R.id.removeHighlight) != null }
        action(R.id.removeHighlight)
        // The verse's JSON holds the ranges stored for it again (issue 3), not the removed one
        waitFor("removal") { stored() == listOf("Genesis 1:1" to listOf(21 to 28)) && ranges(json(0).optJSONArray("highlight")) == listOf(21 to 28) }
    }

    @Test
    fun bookmarkAndUnbookmark() {
        open()
        // Each stored bookmark as its verse_name and its remove flag.
        fun bookmarks() = db("bookmarkDb.db") { d -> d.bookmarkDao().bookmarks().map { it.verse_name to it.remove } }
        // verse(1) is the second verse, stored as "Genesis 1:2".
        verse(1)!!.performLongClick()
        action(R.id.bookmark)
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast())
        waitFor("bookmark") { bookmarks() == listOf("Genesis 1:2" to false) && verse(1)?.favourite?.visibility == View.VISIBLE }
        // The same action on a bookmarked verse takes the bookmark away.
        verse(1)!!.performLongClick()
        action(R.id.bookmark)
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast())
        waitFor("unbookmark") { bookmarks().isEmpty() && json(1).getBoolean("bookmark") && verse(1)?.favourite?.visibility == View.GONE }
    }

    @Test
    fun shareSendsTheVerseText() {
        open()
        // verse(2) is the third verse, so the shared text must be verseText(0, 0, 2) as writeBible
        // wrote it.
        verse(2)!!.performLongClick()
        action(R.id.share)
        // Share starts a chooser that wraps the send intent; this also takes it off the activity's
        // queue of started intents.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(TestSupport.verseText(0, 0, 2), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun addViewEditAndDeleteANote() {
        open()
        // Each stored note as its verse_name and the "notes" text inside its datas JSON.
        fun notes() = db("noteDb.db") { d -> d.noteVerseInfoDao().fetchNoteInfo().map { it.verse_name to JSONObject(it.datas!!).getJSONObject("note").getString("notes") } }
        // The sheets are found by the tags "Add", "View" and "Edit"; !! fails the test when the
        // fragment is gone.
        fun sheet(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
        fun field(tag: String, id: Int) = sheet(tag).findViewById<EditText>(id)
        // Reaching the editor takes three steps: the notes list fragment, then its first group
        // row, then the first row of that group's inner list.
        fun openNote() {
            verse(1)!!.performLongClick()
            action(R.id.note_list)
            waitFor("notes list") { main.supportFragmentManager.findFragmentByTag("View")?.view != null }
            val list = (main.supportFragmentManager.findFragmentByTag("View") as ViewNotesFragment).recyclerView
            waitFor("note row") { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.item_recycler_view).let { notes ->
                waitFor("note") { notes.findViewHolderForAdapterPosition(0) != null }
                notes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            }
            waitFor("editor") { main.supportFragmentManager.findFragmentByTag("Edit")?.view != null }
        }
        verse(1)!!.performLongClick()
        action(R.id.add_notes)
        waitFor("add sheet") { main.supportFragmentManager.findFragmentByTag("Add")?.view != null }
        // With both fields empty only the title is flagged; the description is flagged only once a
        // title is set.
        sheet("Add").findViewById<View>(R.id.save).performClick()
        assertEquals("Title required", field("Add", R.id.note_title).error)
        field("Add", R.id.note_title).setText("Light")
        sheet("Add").findViewById<View>(R.id.save).performClick()
        assertEquals("Description required", field("Add", R.id.notes).error)
        field("Add", R.id.notes).setText("Let there be light")
        sheet("Add").findViewById<View>(R.id.save).performClick()
        // The in-memory verse must also be marked as having a note.
        waitFor("note stored") { notes() == listOf("Genesis 1:2" to "Let there be light") && json(1).optBoolean("note") }
        openNote()
        assertEquals("Let there be light", field("Edit", R.id.notes).text.toString())
        field("Edit", R.id.notes).setText("And there was light")
        // An emptied title is refused and gets its text back; the edited text stays
        field("Edit", R.id.note_title).setText("")
        sheet("Edit").findViewById<View>(R.id.save).performClick()
        assertEquals(listOf("Title required", "Light", "And there was light"),
            listOf(field("Edit", R.id.note_title).error.toString(), field("Edit", R.id.note_title).text.toString(), field("Edit", R.id.notes).text.toString()))
        // The refused save put the title back, so this save goes through with the edited text.
        sheet("Edit").findViewById<View>(R.id.save).performClick()
        waitFor("note edited") { notes() == listOf("Genesis 1:2" to "And there was light") }
        openNote()
        sheet("Edit").findViewById<View>(R.id.delete).performClick()
        // optBoolean gives false when the key is absent, so the check passes whether the flag is
        // cleared or removed.
        waitFor("note deleted") { notes().isEmpty() && !json(1).optBoolean("note") }
    }
}
