/*
 * Checks where MainActivity opens on launch. With no Bible written, it starts
 * AvaiableBibleListActivity with the "call_first_time" Argument, and that screen hides the up
 * arrow. With a written Bible and a saved place in the MainActivity preferences, it stays on the
 * reader, shows that book and chapter, and scrolls to the saved verse.
 */
package com.calrero.biblereader

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.startHost
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.TestSupport.writeBible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun host() = startHost()

    @Test
    fun withoutBibleOpensTheListWithoutUpArrow() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = TestSupport.startNext<AvaiableBibleListActivity>(main).get()
        assertEquals("call_first_time", list.intent.getStringExtra("Argument"))
        // Masking the display options with DISPLAY_HOME_AS_UP gives 0 when the up arrow is off.
        assertEquals(0, list.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP)
    }

    @Test
    fun withBibleOpensTheSavedPlace() {
        // Exodus chapter 3 with 40 verses; the place is saved as zero-based book 1, chapter 2,
        // verse 19.
        writeBible("English", listOf(1 to 2), verses = 40)
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English")
            .putInt("current_selected_book", 1).putInt("current_selected_chapter", 2).putInt("current_selected_verse", 19).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No other screen is started when a Bible exists.
        assertFalse(shadowOf(main).nextStartedActivity != null)
        val viewer = main.findViewById<RecyclerView>(R.id.bible_viewer)
        // 41 rows: the chapter header plus 40 verses.
        waitFor("chapter") { viewer.adapter?.itemCount == 41 }
        assertEquals("Exodus", main.findViewById<TextView>(R.id.book_textview).text)
        assertEquals("3", main.findViewById<TextView>(R.id.chapter_textview).text)
        // The 40 in the footer is Exodus's chapter count, not the chapter's verse count.
        assertEquals("3/40", main.findViewById<TextView>(R.id.footer).text)
        // The zero-based saved verse 19 is shown first, as verse "20".
        assertEquals(19, main.mCurrentVerse)
        assertEquals("20", TestSupport.firstVerse(main, 20))
    }
}
