/*
 * Robolectric tests of the main reader. Each test writes a small "English" Bible through
 * writeBible, stores a book and chapter in the MainActivity preferences and starts MainActivity at
 * that place. shows checks the header, the numbered verses, the footer and the three dropdowns for
 * a book and chapter, and is called after every action that should change the chapter. Every
 * controller is kept in started so @After can pause, stop and destroy it. The
 * real-spinner-selection property is set before each test and cleared after. Covered here: footer
 * arrows, spinners, book and chapter popups, the fast-scroll index, the settings sheet and the
 * drawer.
 */
package com.calrero.biblereader

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.texts
import com.calrero.biblereader.TestSupport.verseText
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.TestSupport.writeBible
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * Each controller is added here when it starts so stop can take it down. A test that destroys
     * one itself removes it from the list first, so it is not destroyed twice.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun host() {
        // Spinners select as on a device (Robolectric otherwise calls the listener at once as well)
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        TestSupport.startHost()
    }

    @After
    fun stop() {
        started.forEach { it.pause().stop().destroy() }
        // Cleared because system properties are JVM-wide and would otherwise carry into other test
        // classes.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * verses is how many verses shows compares, 3 by default.
     */
    private fun open(book: Int, chapter: Int, verses: Int = 3): MainActivity {
        // commit, not apply, so the place is written before the activity is built and reads it.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English")
            .putInt("current_selected_book", book).putInt("current_selected_chapter", chapter).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        started.add(controller)
        // The activity must already show the stored place before it is returned.
        return controller.get().also { shows(it, book, chapter, verses) }
    }

    /** The reader shows header "Book   n", the numbered verses, the titles and footer "n/N". */
    private fun shows(main: MainActivity, book: Int, chapter: Int, verses: Int = 3) {
        // book is a zero-based index into the english_books array.
        val name = context.resources.getStringArray(R.array.english_books)[book]
        // The chapters array holds one less than the chapter count, so 1 is added; for example, a
        // stored 39 gives 40 and the footer "3/40" for chapter index 2.
        val count = context.resources.getIntArray(R.array.chapters)[book] + 1
        // The expected rows are the header "Name   n" (with three spaces), then each verse's text
        // followed by its 1-based number.
        val expected = listOf("$name   ${chapter + 1}") + (0 until verses).flatMap { listOf(verseText(book, chapter, it), "${it + 1}") }
        val viewer = main.findViewById<RecyclerView>(R.id.bible_viewer)
        // A timeout is swallowed by runCatching, so the assertEquals below reports the rows
        // actually shown instead.
        runCatching { waitFor("$name ${chapter + 1}") { texts(viewer).take(expected.size) == expected } }
        assertEquals(expected, texts(viewer).take(expected.size))
        // The book name, the 1-based chapter and the footer "n/N" must all agree on the same
        // place.
        assertEquals(listOf(name, "${chapter + 1}", "${chapter + 1}/$count"),
            listOf(R.id.book_textview, R.id.chapter_textview, R.id.footer).map { main.findViewById<TextView>(it).text.toString() })
        // the dropdowns: the book, and its chapters with this one chosen
        val chapters = main.findViewById<Spinner>(R.id.chapter_spinner)
        // The chapter spinner holds count items, and its selected item is the 1-based chapter
        // number, e.g. 50 for index 49.
        assertEquals(listOf(name, count, chapter + 1), listOf(main.findViewById<Spinner>(R.id.book_spinner).selectedItem, chapters.count, chapters.selectedItem))
    }

    /**
     * Reads the application shadow's latest popup window, so each lookup must follow the click
     * that opened the popup.
     */
    private fun latestPopup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    @Test
    fun footerArrowsStepChaptersAcrossBooksAndWrapAtBothEnds() {
        // Only the chapters the arrows reach are written: the end of Genesis, the start of Exodus
        // and the last two chapters of book 65.
        writeBible("English", listOf(0 to 0, 0 to 49, 1 to 0, 65 to 20, 65 to 21))
        var main = open(0, 49)
        // Forward from Genesis 50 crosses into Exodus 1, and back returns to Genesis 50.
        main.findViewById<View>(R.id.moveForward).performClick()
        shows(main, 1, 0)
        main.findViewById<View>(R.id.moveBackward).performClick()
        shows(main, 0, 49)
        // From book 65 chapter 22, the last one, forward wraps to Genesis 1, and back from Genesis
        // 1 wraps to it again.
        main = open(65, 21)
        main.findViewById<View>(R.id.moveForward).performClick()
        shows(main, 0, 0)
        main.findViewById<View>(R.id.moveBackward).performClick()
        shows(main, 65, 21)
        // An ordinary step back within the same book.
        main.findViewById<View>(R.id.moveBackward).performClick()
        shows(main, 65, 20)
    }

    @Test
    fun spinnersChangeBookChapterAndVerse() {
        // Forty verses, so verse 20 can be chosen from the verse spinner.
        writeBible("English", listOf(1 to 0, 0 to 0, 0 to 2), verses = 40)
        val main = open(1, 0)
        // Book position 0 opens Genesis at its first chapter.
        main.findViewById<Spinner>(R.id.book_spinner).setSelection(0)
        shows(main, 0, 0)
        // Chapter position 2 is chapter 3.
        main.findViewById<Spinner>(R.id.chapter_spinner).setSelection(2)
        shows(main, 0, 2)
        // Verse position 19 is verse 20. mCurrentVerse and the saved preference hold the
        // zero-based index, while firstVerse gives the 1-based number.
        main.findViewById<Spinner>(R.id.verse_spinner).setSelection(19)
        waitFor("verse 20") { main.mCurrentVerse == 19 }
        assertEquals("20", TestSupport.firstVerse(main, 20))
        // getPreferences of MainActivity uses the activity's class name, the same "MainActivity"
        // file that open writes.
        assertEquals(19, main.getPreferences(Context.MODE_PRIVATE).getInt("current_selected_verse", 0))
    }

    @Test
    fun bookMenuThenChapterMenuOpensTheChapterAndClosesBoth() {
        // Exodus chapters 3 and 5 are written so both menu paths below can open one.
        writeBible("English", listOf(0 to 0, 1 to 2, 1 to 4))
        val main = open(0, 0)
        // The book title opens the books popup, which can show books as a list or as a grid.
        main.findViewById<View>(R.id.book_textview).performClick()
        val books = latestPopup()
        val content = books.contentView
        // list_imageview switches to the list view and hides the grid.
        content.findViewById<View>(R.id.list_imageview).performClick()
        waitFor("list") { content.findViewById<ListView>(R.id.list).childCount > 1 }
        assertEquals(View.GONE, content.findViewById<GridView>(R.id.grid).visibility)
        // collection_imageview switches back to the grid.
        content.findViewById<View>(R.id.collection_imageview).performClick()
        val grid = content.findViewById<GridView>(R.id.grid)
        waitFor("grid") { grid.visibility == View.VISIBLE && grid.childCount > 1 }
        // getChildAt takes a child index, not an adapter position, so firstVisiblePosition is
        // subtracted to reach item 1, Exodus.
        assertEquals("Exodus", (grid.getChildAt(1 - grid.firstVisiblePosition) as TextView).text)
        grid.getChildAt(1 - grid.firstVisiblePosition).performClick()
        // Picking a book opens a second popup of its chapters, whose back button reads "Books".
        val chapters = latestPopup()
        assertEquals("Books", chapters.contentView.findViewById<TextView>(R.id.back_button).text)
        val chapterGrid = chapters.contentView.findViewById<GridView>(R.id.grid)
        waitFor("chapters") { chapterGrid.childCount > 4 }
        // Child 2 is chapter 3 of Exodus; picking it opens that chapter and closes both popups.
        chapterGrid.getChildAt(2).performClick()
        shows(main, 1, 2)
        assertEquals(listOf(false, false), listOf(books.isShowing, chapters.isShowing))
        // the chapter title opens the chapter menu alone
        main.findViewById<View>(R.id.chapter_textview).performClick()
        val alone = latestPopup()
        // Opened on its own, the popup's back button reads "Chapters" instead of "Books".
        assertEquals("Chapters", alone.contentView.findViewById<TextView>(R.id.back_button).text)
        val aloneGrid = alone.contentView.findViewById<GridView>(R.id.grid)
        waitFor("chapters") { aloneGrid.childCount > 4 }
        // Child 4 is chapter 5.
        aloneGrid.getChildAt(4).performClick()
        shows(main, 1, 4)
        assertFalse(alone.isShowing)
    }

    @Test
    fun fastScrollIndexScrollsToTheTouchedVerse() {
        // One chapter of forty verses; only the header and first verse are compared when it opens.
        writeBible("English", listOf(0 to 0), verses = 40)
        val main = open(0, 0, 1)
        val viewer = main.findViewById<RecyclerView>(R.id.bible_viewer)
        // the bar at the right edge holds one section per verse: touch the 10th
        val y = viewer.height * 9.5f / 40
        val now = SystemClock.uptimeMillis()
        // A down and an up, at the same time and 5 px inside the right edge, make a tap on the
        // index bar.
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, viewer.width - 5f, y, 0))
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, viewer.width - 5f, y, 0))
        assertEquals("10", TestSupport.firstVerse(main, 10))
        // a row's section: the last one at or before its verse (row 0 is the chapter's header)
        assertEquals(listOf(0, 0, 39), listOf(0, 1, 40).map { (viewer.adapter as SectionIndexer).getSectionForPosition(it) })
    }

    @Test
    fun settingsSheetSetsFontSizeAndDayNightColours() {
        writeBible("English", listOf(0 to 0))
        val main = open(0, 0)
        val viewer = main.findViewById<RecyclerView>(R.id.bible_viewer)
        main.findViewById<View>(R.id.change_setting).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Progress 6 must give font size 24, both as stored and as applied to the first verse row;
        // child 1 is used because row 0 is the header.
        sheet.findViewById<SeekBar>(R.id.seekbar).progress = 6
        assertEquals(24, context.getSharedPreferences("FontSetting", Context.MODE_PRIVATE).getInt("FontSize", 0))
        // textSize is in pixels, so the stored size is scaled by scaledDensity before comparing.
        assertEquals(24 * main.resources.displayMetrics.scaledDensity, viewer.getChildAt(1).findViewById<TextView>(R.id.verse_textview).textSize)
        // Checks the toolbar, the list and the first verse row against the given colour resources;
        // the list and the row share one colour.
        fun colours(toolbar: Int, list: Int) {
            val expected = listOf(main.getColor(toolbar), main.getColor(list), main.getColor(list))
            fun actual() = listOf(main.findViewById<Toolbar>(R.id.toolbar).background, viewer.background, viewer.getChildAt(1).background)
                .map { (it as ColorDrawable).color }
            // A timeout is ignored so the assertion below shows the colours actually seen.
            runCatching { waitFor("colours") { actual() == expected } }
            assertEquals(expected, actual())
        }
        // Night mode sets the dark colours and stores "Yes" under NightModeEnable; day mode
        // restores them and stores "No".
        sheet.findViewById<View>(R.id.night_mode).performClick()
        colours(R.color.tool_bar_dark, R.color.verse_BG_Dark)
        assertEquals("Yes", context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE).getString("NightModeEnable", ""))
        sheet.findViewById<View>(R.id.day_mode).performClick()
        colours(R.color.tool_bar, R.color.verse_BG)
        assertEquals("No", context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE).getString("NightModeEnable", ""))
        // the sheet opens again at the saved size
        sheet.dismiss()
        main.findViewById<View>(R.id.change_setting).performClick()
        assertEquals(6, ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.seekbar).progress)
        // closed, the reader lets its verse views go
        started.removeAt(0).pause().stop().destroy()
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ChangeTextSizeEvent::class.java))
    }

    @Test
    fun drawerClosesWhenItOpensAnotherScreen() {
        writeBible("English", listOf(0 to 0))
        val main = open(0, 0)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Each pass reopens the drawer without animation and taps the parent row of the search or
        // highlights entry.
        for (row in listOf(R.id.search, R.id.highlights)) {
            drawer.openDrawer(GravityCompat.START, false)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            (main.findViewById<View>(row).parent as View).performClick()
            // Each poll advances 20 ms of looper time and calls computeScroll, so the drawer's
            // closing motion moves on until it reports closed.
            waitFor("drawer closed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        }
    }
}
