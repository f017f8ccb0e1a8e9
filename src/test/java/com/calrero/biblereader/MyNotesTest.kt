/*
 * Robolectric tests of the notes list screen. Notes are stored straight through
 * DatabaseOperations, then MyNotesActivity is started for the "English" Bible. Its list is read
 * back by laying out the outer RecyclerView of verse headers and each header's inner RecyclerView
 * of note titles. load turns the refresh indicator on before an action and waits for it to go off,
 * so each assertion sees a finished load. open taps a note and gets the OpenNoteActivity it
 * starts, and close hands that screen's result back once it finishes. Filtering by book, editing,
 * deleting, refusing empty fields and scrolling during a search are covered.
 */
package com.calrero.biblereader

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.reference
import com.calrero.biblereader.TestSupport.startHost
import com.calrero.biblereader.TestSupport.waitFor
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyNotesTest {
    @Before
    fun host() = startHost()

    /** Stores a note as AddNotesFragment does, one after the other. */
    private fun note(book: Int, chapter: Int, verse: Int, title: String) {
        // An AtomicBoolean, so the flag set in onAddSuccess is seen by the waiting test thread
        // even if the listener runs on another thread.
        val added = AtomicBoolean()
        // Called first, before noteDbOperation; the returned instance is not kept.
        DatabaseOperations.getInstance(context)
        // The note carries the Bible name, zero-based book, chapter and verse numbers, the verse
        // reference from reference(), the title, a body of "About <title>" and a fixed date
        // string; later checks rely on the "About B" body.
        DatabaseOperations.noteDbOperation(JSONObject().put("bible_name", "English").put("book_no", book).put("chapter_no", chapter)
            .put("verse_name", reference(book, chapter, verse)).put("verse_id", verse).put("title", title).put("notes", "About $title")
            .put("date", "01-02-2024 03:04:05"), object : AddListener { override fun onAddSuccess() { added.set(true) } })
        // Each note is stored before the next call starts, so notes on one verse go in in order, A
        // before B, and are listed in that order.
        waitFor("note stored") { added.get() }
    }

    /**
     * Gives the view an exact 1000 by 100000 pixel size and lays it out, so the RecyclerView
     * creates a child for every row that fits, then returns those children in order. The very tall
     * height lets all rows of these small lists be bound at once.
     */
    private fun laidOut(view: RecyclerView): List<View> {
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 100000)
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    /**
     * Runs [action] and waits until the list has loaded: the refresh indicator, on from here, runs
     * until the last batch ends. Returns verse -> titles of its notes.
     */
    private fun load(notes: MyNotesActivity, action: () -> Unit = {}): Map<String, List<String>> {
        val refresh = notes.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // Set first, because if it were still off from the previous load, the wait below would end
        // at once with the old list.
        refresh.isRefreshing = true
        action()
        // Each poll moves the main looper on by 100 ms of fake time, so delayed work posted by the
        // screen can run.
        waitFor("notes listed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); !refresh.isRefreshing }
        // Each outer row is a verse header whose section_label text becomes the key. Its inner
        // RecyclerView is then laid out in turn to read the note titles in order.
        return laidOut(notes.findViewById(R.id.recyclerView)).associate { header ->
            header.findViewById<TextView>(R.id.section_label).text.toString() to
                laidOut(header.findViewById(R.id.item_recycler_view)).map { it.findViewById<TextView>(R.id.title).text.toString() }
        }
    }

    /** Taps the note titled [title]; returns the OpenNoteActivity it starts. */
    private fun open(notes: MyNotesActivity, title: String): OpenNoteActivity {
        // Flattens the note rows under all headers and clicks the first one whose title matches;
        // first throws if no such row is shown.
        laidOut(notes.findViewById(R.id.recyclerView)).flatMap { laidOut(it.findViewById(R.id.item_recycler_view)) }
            .first { it.findViewById<TextView>(R.id.title).text == title }.performClick()
        // startNext is given the notes screen so it can pick up the activity that screen started.
        return TestSupport.startNext<OpenNoteActivity>(notes).get()
    }

    /** Waits until the note screen finishes, then hands its result back as Android does. */
    private fun close(notes: MyNotesActivity, open: OpenNoteActivity) {
        // The note screen finishes itself after a save or a delete, and the result is only handed
        // back after that.
        waitFor("note screen closes") { open.isFinishing }
        // 11 is passed as the request code with the finished screen; load wraps this call so that
        // the reload it causes is waited for.
        TestSupport.returnResult(notes, 11, open)
    }

    /**
     * Started with the bible_name extra "English", the same name the notes are stored under, and
     * taken through setup.
     */
    private fun start() = Robolectric.buildActivity(MyNotesActivity::class.java, Intent(context, MyNotesActivity::class.java).putExtra("bible_name", "English")).setup().get()

    @Test
    fun notesAreListedByVerseEditedAndDeleted() {
        // Three notes in book 0, two of them on its first verse, and one in book 1. These exercise
        // both the book filter and the grouping of two notes under one verse header.
        note(0, 0, 0, "A"); note(0, 0, 0, "B"); note(0, 0, 1, "C"); note(1, 0, 0, "D")
        val notes = start()
        // Position 0 lists every book, 1 is Genesis and 2 is Exodus, as the expected maps below
        // show.
        val spinner = notes.findViewById<AppCompatSpinner>(R.id.book_spinner)
        // a book chosen while the whole Bible is still searched
        assertEquals(mapOf("Genesis 1:1" to listOf("A", "B"), "Genesis 1:2" to listOf("C")), load(notes) { spinner.setSelection(1, false); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) })
        // Back at position 0, the verses of both books are listed.
        assertEquals(mapOf("Genesis 1:1" to listOf("A", "B"), "Genesis 1:2" to listOf("C"), "Exodus 1:1" to listOf("D")), load(notes) { spinner.setSelection(0, false) })
        assertEquals(mapOf("Exodus 1:1" to listOf("D")), load(notes) { spinner.setSelection(2, false) })
        // All three verses are listed again before a note is opened.
        assertEquals(3, load(notes) { spinner.setSelection(0, false) }.size)

        // Edit mode is entered first, then the new title is saved; once the screen closes, the
        // verse lists only the renamed note.
        var open = open(notes, "C")
        open.findViewById<View>(R.id.edit).performClick()
        open.findViewById<EditText>(R.id.edit_title).setText("C2")
        open.findViewById<View>(R.id.save).performClick()
        assertEquals(listOf("C2"), load(notes) { close(notes, open) }["Genesis 1:2"])

        // The note is found by its new title, which proves the list holds the edited text.
        // Deleting it leaves Genesis 1:2 with no header at all.
        open = open(notes, "C2")
        open.findViewById<View>(R.id.delete).performClick()
        assertEquals(mapOf("Genesis 1:1" to listOf("A", "B"), "Exodus 1:1" to listOf("D")), load(notes) { close(notes, open) })
    }

    @Test
    fun aScrollWhileTheSearchGoesOnScansNoChapterTwice() {
        // Notes in the Bible's first and last chapters, so the search must reach its final batch
        // while rows are already shown.
        note(0, 0, 0, "A"); note(65, 21, 0, "Z")
        val notes = start()
        val list = notes.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = notes.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        assertEquals(mapOf(reference(0, 0, 0) to listOf("A"), reference(65, 21, 0) to listOf("Z")), load(notes) {
            // the list's end is reached again and again while the rest of the Bible is searched
            val end = System.currentTimeMillis() + 10000
            while (refresh.isRefreshing && System.currentTimeMillis() < end) {
                // Each round lets 20 ms of fake time pass, then scrolls by one pixel once rows
                // exist, so the list's end is reached over and over while batches run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                // stopScroll ends the smooth scroll at once, so every round starts from rest.
                if (laidOut(list).isNotEmpty()) { list.smoothScrollBy(0, 1); list.stopScroll() }
            }
        })
    }

    @Test
    fun editAndDeleteFindTheNoteByItsTextAndEmptyFieldsAreRejected() {
        // Book 1's note is in chapter index 20 (Exodus 21), the chapter the comment below places
        // at the edge of two batches.
        note(0, 0, 0, "A"); note(0, 0, 0, "B"); note(0, 0, 1, "C"); note(1, 20, 0, "D")
        val notes = start()
        // Chapter 20 ends one batch of chapters and starts the next: its note is listed once.
        assertEquals(mapOf("Genesis 1:1" to listOf("A", "B"), "Genesis 1:2" to listOf("C"), "Exodus 21:1" to listOf("D")), load(notes))

        var open = open(notes, "B")
        open.findViewById<View>(R.id.edit).performClick()
        val title = open.findViewById<EditText>(R.id.edit_title)
        val text = open.findViewById<EditText>(R.id.edit_note)
        // Each field is emptied in turn and saved. The shown toast, the restored field values and
        // the still-open screen are checked after every try.
        for (field in listOf(title, text)) {
            field.setText("")
            open.findViewById<View>(R.id.save).performClick()
            // The toast text is compared letter for letter, spacing and punctuation included.
            assertEquals("Edited failed.Some field is Empty !!!", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("B", "About B", false), listOf(title.text.toString(), text.text.toString(), open.isFinishing))
        }
        // the edited text stays when the emptied title is refused
        text.setText("About B, again")
        title.setText("")
        open.findViewById<View>(R.id.save).performClick()
        // Only the refused title goes back to its stored value; the new note text stays in its
        // field.
        assertEquals(listOf("B", "About B, again"), listOf(title.text.toString(), text.text.toString()))
        title.setText("B2")
        open.findViewById<View>(R.id.save).performClick()
        // With both fields filled the save goes through, and the renamed note keeps its place
        // after A.
        assertEquals(listOf("A", "B2"), load(notes) { close(notes, open) }["Genesis 1:1"])

        // Deleting one of two notes on a verse, then the last one, whose verse the chapter's record names.
        open = open(notes, "A")
        open.findViewById<View>(R.id.delete).performClick()
        // One of the two notes is gone, so Genesis 1:1 keeps its header with B2 alone.
        assertEquals(listOf("B2"), load(notes) { close(notes, open) }["Genesis 1:1"])
        open = open(notes, "B2")
        open.findViewById<View>(R.id.delete).performClick()
        // With its last note gone, Genesis 1:1 drops out of the list entirely.
        assertEquals(mapOf("Genesis 1:2" to listOf("C"), "Exodus 21:1" to listOf("D")), load(notes) { close(notes, open) })
    }
}
