/*
 * Checks the help screens' colours. With a one-chapter Bible open in MainActivity, a click on the
 * drawer's help row starts NeedHelp, and each of its four topic rows starts its own screen. In day
 * mode and then night mode, the holder's background and every listed text's colour must equal the
 * app's matching colour resources, and each text must be shown and non-blank. startNext picks up
 * the activity that each click starts from the one given.
 */
package com.calrero.biblereader

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.Need_Help.*
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.startNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Before
    fun host() = TestSupport.startHost()

    /**
     * The holder background must be a plain ColorDrawable, or the cast fails the test. texts lists
     * the ids that must be visible and drawn in the mode's font colour.
     */
    private fun assertColours(screen: Activity, night: Boolean, texts: List<Int>) {
        val bg = context.getColor(if (night) R.color.verse_BG_Dark else R.color.verse_BG)
        val fg = context.getColor(if (night) R.color.font_color_Dark else R.color.font_color)
        assertEquals(bg, (screen.findViewById<View>(R.id.holder).background as ColorDrawable).color)
        for (id in texts) {
            val text = screen.findViewById<TextView>(id)
            assertTrue(text.isShown && text.text.isNotBlank())
            assertEquals(fg, text.currentTextColor)
        }
    }

    @Test
    fun drawerHelpOpensTheFourTopicsInDayAndNightColours() {
        TestSupport.writeBible("English", listOf(0 to 0))
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Waits for the chapter to load so the drawer is in place before it is clicked.
        TestSupport.waitFor("chapter") { main.findViewById<RecyclerView>(R.id.bible_viewer).adapter?.itemCount == 4 }
        // The click goes to the row that holds the help view, not to the view itself.
        val helpRow = main.findViewById<View>(R.id.help).parent as View
        val content = listOf(R.id.content1, R.id.content2, R.id.content3)
        val topics = listOf(R.id.help_for_highlight to Highlight::class.java, R.id.help_for_bookmark to Bookmark::class.java,
            R.id.help_for_notes to AddNotes::class.java, R.id.help_for_view_note to ViewNotes::class.java)
        for (night in listOf(false, true)) {
            // Night mode is set before each help screen is opened, so the screens made in that
            // pass read it.
            TestSupport.nightMode(night)
            helpRow.performClick()
            val help = startNext<NeedHelp>(main).get()
            assertColours(help, night, topics.map { it.first } + R.id.contact_us)
            for ((row, topic) in topics) {
                help.findViewById<View>(row).performClick()
                val screen = startNext<Activity>(help).get()
                assertEquals(topic, screen.javaClass)
                // ViewNotes has a fourth content text that the other topics lack.
                assertColours(screen, night, if (topic == ViewNotes::class.java) content + R.id.content4 else content)
            }
        }
        controller.pause().stop().destroy()
    }
}
