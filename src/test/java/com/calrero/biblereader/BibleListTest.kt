/*
 * Robolectric tests of the Bible list screen and its link with the reader. They cover how each
 * button's state follows from files in filesDir and from download ids saved by name, how the
 * search filters and remembers its text, and how a download runs through DownloadManager, the
 * DOWNLOAD_COMPLETE broadcast and MoveExtractService. State lives in shared preferences and app
 * files, not in test fields. Every activity a test builds goes into opened, so close() can tear it
 * down. A test can also call close() midway to reopen the list from the saved state.
 */
package com.calrero.biblereader

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.calrero.biblereader.TestSupport.context
import com.calrero.biblereader.TestSupport.startHost
import com.calrero.biblereader.TestSupport.waitFor
import com.calrero.biblereader.TestSupport.writeBible
import com.calrero.biblereader.TestSupport.zipBible
import com.google.android.flexbox.FlexboxLayout
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BibleListTest {
    /**
     * Download ids saved under each Bible's name. Hindi with id 7 shows as downloading, and cancel
     * or completion removes the name, as the asserts below check. The getter reads the file anew
     * each time.
     */
    private val ids get() = context.getSharedPreferences(context.getString(R.string.downloadid_file_key), Context.MODE_PRIVATE)
    /**
     * Every controller built here, so close() can end each one even when a test fails midway.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun host() = startHost()

    @After
    fun close() {
        // Pause, stop, destroy: the order a finishing activity goes through.
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /**
     * Opens the list with the Argument extra the reader's drawer sends, and returns only once the
     * holder shows count buttons.
     */
    private fun openList(count: Int): AvaiableBibleListActivity {
        val c = Robolectric.buildActivity(AvaiableBibleListActivity::class.java,
            Intent(context, AvaiableBibleListActivity::class.java).putExtra("Argument", "call_from_MainActivity")).setup()
        opened.add(c)
        waitFor("$count buttons") { holder(c.get()).childCount == count }
        return c.get()
    }

    private fun holder(list: Activity) = list.findViewById<FlexboxLayout>(R.id.bible_list_holder)

    /** Label -> "download" / "downloading" / "downloaded", the one indicator the button shows. */
    private fun states(list: Activity) = (0 until holder(list).childCount).map { holder(list).getChildAt(it) }.associate { b ->
        b.findViewById<TextView>(R.id.bible_label).text.toString() to
            listOf(R.id.download_needed to "download", R.id.downloading_indicator to "downloading", R.id.download_success_indicator to "downloaded")
                .filter { b.findViewById<View>(it.first).visibility == View.VISIBLE }.joinToString { it.second }
    }

    /**
     * single throws when no button, or more than one, carries the label.
     */
    private fun button(list: Activity, label: String) =
        (0 until holder(list).childCount).map { holder(list).getChildAt(it) }.single { it.findViewById<TextView>(R.id.bible_label).text == label }

    /**
     * The resource the success indicator's background was made from: completed_drawable for the
     * Bible saved as marked_bible, active_drawable for another downloaded one.
     */
    private fun drawable(b: View) = shadowOf(b.findViewById<View>(R.id.download_success_indicator).background).createdFromResId

    @Test
    fun listShowsEachStateAndFiltersBySearch() {
        // A zip in filesDir is enough for the list to show downloaded; its content is not a real
        // archive.
        File(context.filesDir, "English.zip").writeText("zip")
        File(context.filesDir, "Tamil.zip").writeText("zip")
        context.getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE).edit().putString("marked_bible", "Tamil").commit()
        ids.edit().putLong("Hindi", 7L).commit()
        // Four buttons: English and Tamil have zips, Hindi has a saved id, and English Simple has
        // neither.
        val list = openList(4)
        assertEquals(mapOf("English" to "downloaded", "Tamil" to "downloaded", "Hindi" to "downloading", "English Simple" to "download"), states(list))
        assertEquals(R.drawable.completed_drawable, drawable(button(list, "Tamil")))
        assertEquals(R.drawable.active_drawable, drawable(button(list, "English")))

        var search = list.findViewById<EditText>(R.id.search_text)
        // "ENG" also matches "English" and "English Simple", so the search ignores case.
        search.setText("ENG")
        waitFor("filtered list") { states(list) == mapOf("English" to "downloaded", "English Simple" to "download") }
        assertEquals(View.GONE, list.findViewById<View>(R.id.info_msg).visibility)
        // Reopening the list restores "ENG" and filters by it at once, so only two buttons appear.
        close()
        val again = openList(2)
        assertEquals("ENG", again.findViewById<EditText>(R.id.search_text).text.toString())
        search = again.findViewById(R.id.search_text)
        // Nothing matches "latin": the holder empties and the info message shows.
        search.setText("latin")
        waitFor("info message") { again.findViewById<View>(R.id.info_msg).visibility == View.VISIBLE }
        assertEquals(0, holder(again).childCount)
        // the name as its button shows it
        search.setText("English Simple")
        waitFor("found by its shown name") { states(again) == mapOf("English Simple" to "download") }
        // Clearing the search brings back all four buttons and hides the message.
        search.setText("")
        waitFor("whole list again") { holder(again).childCount == 4 }
        assertEquals(View.GONE, again.findViewById<View>(R.id.info_msg).visibility)
    }

    /**
     * A null active network stands for being offline. The tap at 734 then shows "Network Failed"
     * and leaves the state unchanged.
     */
    private fun network(list: Activity, on: Boolean) = shadowOf(list.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    /** Taps [name]'s download button: DownloadManager gets its url and destination; returns the id. */
    private fun startDownload(list: Activity, name: String = "English"): Long {
        button(list, name).performClick()
        // The id is read back from the saved ids, which is how the tap is seen to have queued a
        // request.
        val id = ids.getLong(name, 0)
        val request = shadowOf(list.getSystemService(DownloadManager::class.java)).getRequest(id)
        val urls = context.resources.getStringArray(R.array.bible_urls)
        // The url is the bible_urls entry at the same index as the name in bible_names.
        assertEquals(urls[context.resources.getStringArray(R.array.bible_names).indexOf(name)], shadowOf(request).uri.toString())
        assertEquals(File(context.getExternalFilesDir(null), "$name.zip").path, shadowOf(request).destination.path)
        assertEquals("downloading", states(list)[name])
        return id
    }

    /** The device's part: the file lands at the destination (unless it failed), DOWNLOAD_COMPLETE reaches the receiver. */
    private fun complete(id: Long, name: String = "English", zip: Boolean = true) {
        // The zip holds book 0 chapter 0 and book 1 chapter 2, which later asserts find as
        // English/1/2.json.
        if (zip) zipBible(name, listOf(0 to 0, 1 to 2), File(context.getExternalFilesDir(null), "$name.zip"))
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        TestSupport.settle(50)
        // Robolectric only records started services, so the test checks the recorded one and runs
        // it by hand.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MoveExtractService::class.java.name, service.component!!.className)
        Robolectric.buildIntentService(MoveExtractService::class.java, service).create().handleIntent()
        TestSupport.settle(50)
    }

    @Test
    fun downloadCancelAndComplete() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val list = openList(4)
        network(list, false)
        button(list, "English").performClick()
        assertEquals("Network Failed", ShadowToast.getTextOfLatestToast())
        assertEquals("download", states(list)["English"])

        network(list, true)
        startDownload(list)
        // Tapping a button that is downloading asks to cancel. Confirming removes the saved id and
        // the queued request.
        button(list, "English").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("cancelled") { states(list)["English"] == "download" }
        assertFalse(ids.contains("English"))
        assertEquals(0, shadowOf(list.getSystemService(DownloadManager::class.java)).getRequestCount())

        // After completion the zip has moved from external to app files and been unpacked, and its
        // id is gone.
        complete(startDownload(list))
        assertFalse(File(context.getExternalFilesDir(null), "English.zip").exists())
        assertTrue(File(context.filesDir, "English.zip").exists())
        assertTrue(File(context.filesDir, "English/1/2.json").exists())
        assertFalse(ids.contains("English"))
        assertEquals("downloaded", states(list)["English"])
        // Tapping a downloaded Bible finishes the list with RESULT_OK and the name as
        // current_selected_bible.
        button(list, "English").performClick()
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("English", shadowOf(list).resultIntent.getStringExtra("current_selected_bible"))

        // A tap on the download notification opens the list screen.
        context.sendBroadcast(Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        TestSupport.settle(50)
        assertEquals(AvaiableBibleListActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    /** A second of frames: the drawer slides in computeScroll, which each frame's draw calls. */
    private fun frames(drawer: DrawerLayout) = repeat(60) {
        // 60 frames of 16 ms, about a second, enough for the slide to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    @Test
    fun changeBibleFromDrawer() {
        // Each chapter's adapter shows one more item than its verses: 3 verses give 4 items for
        // English, and 4 give 5 for Tamil.
        writeBible("English", listOf(0 to 0, 1 to 2), verses = 3)
        writeBible("Tamil", listOf(0 to 0), verses = 4)
        File(context.filesDir, "English.zip").writeText("zip")
        File(context.filesDir, "Tamil.zip").writeText("zip")
        // The reader opens on English, book 1, chapter 2, which the English Bible written above
        // contains.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("current_selected_bible", "English")
            .putInt("current_selected_book", 1).putInt("current_selected_chapter", 2).commit()
        val mainC = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened.add(mainC)
        val main = mainC.get()
        waitFor("English chapter") { main.findViewById<RecyclerView>(R.id.bible_viewer).adapter?.itemCount == 4 }
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        frames(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        (main.findViewById<View>(R.id.change_bible).parent as View).performClick()
        // The tap on change_bible's row closes the drawer and starts the list with the reader's
        // Argument.
        frames(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        val list = TestSupport.startNext<AvaiableBibleListActivity>(main).also { opened.add(it) }.get()
        assertEquals("call_from_MainActivity", list.intent.getStringExtra("Argument"))
        // The reader is stopped while the list covers it, as on a device.
        mainC.pause().stop()
        waitFor("list") { holder(list).childCount == 4 }
        button(list, "Tamil").performClick()
        assertTrue(list.isFinishing)

        // Hands the list's result to the reader under request code 21. The resumed reader then
        // shows Tamil from book 0, chapter 0.
        TestSupport.returnResult(main, 21, list)
        mainC.restart().resume()
        waitFor("Tamil chapter") { main.findViewById<RecyclerView>(R.id.bible_viewer).adapter?.itemCount == 5 }
        assertEquals(listOf(0, 0), listOf(main.mCurrentBook, main.mCurrentChapter))
        assertEquals("1/50", main.findViewById<TextView>(R.id.footer).text)
        // The picked Bible is also saved as marked_bible.
        assertEquals("Tamil", context.getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE).getString("marked_bible", ""))

        // The reader's process was ended while the list was open: the new reader gets the pick before it resumes
        val restarted = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).also { opened.add(it) }
        // The result arrives before resume, as the platform delivers it to a recreated activity.
        shadowOf(restarted.get()).callOnActivityResult(21, Activity.RESULT_OK, Intent().putExtra("current_selected_bible", "English"))
        restarted.resume().visible()
        waitFor("English chapter") { restarted.get().findViewById<RecyclerView>(R.id.bible_viewer)?.adapter?.itemCount == 4 }
        assertEquals("English", context.getSharedPreferences("Marked_Bible", Context.MODE_PRIVATE).getString("marked_bible", ""))
    }

    /** MoveExtractService's rules: a finished download is unpacked whatever the list's search shows; a failed one
     *  (DOWNLOAD_COMPLETE with no file at the destination) does not turn into a downloaded Bible, nor is a
     *  download lost when its copy fails. */
    @Test
    fun completionIgnoresSearchAndMissingFile() {
        // Downloads need mounted external storage, since the destination lies in the external
        // files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val list = openList(4)
        network(list, true)
        // a device's download ids start at 1; Robolectric's at 0, which the app reads as "no download"
        list.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse("http://localhost/other")))
        val english = startDownload(list)
        // The search hides English, yet its completion below is still handled.
        list.findViewById<EditText>(R.id.search_text).setText("tam")
        waitFor("search") { states(list).keys == setOf("Tamil") }
        complete(english)
        assertTrue(File(context.filesDir, "English/1/2.json").exists())

        val tamil = startDownload(list, "Tamil")
        // zip = false sends DOWNLOAD_COMPLETE with nothing at the destination. Tamil stays not
        // downloaded and no zip appears in filesDir.
        complete(tamil, "Tamil", zip = false)
        assertNotEquals("downloaded", states(list)["Tamil"])
        assertFalse(File(context.filesDir, "Tamil.zip").exists())
        // the download can't be copied into the app's files (a folder has its name): it is kept
        File(context.filesDir, "Tamil.zip").mkdirs()
        complete(tamil, "Tamil")
        // The downloaded zip stays at its external destination, and Tamil still does not show as
        // downloaded.
        assertTrue(File(context.getExternalFilesDir(null), "Tamil.zip").exists())
        assertNotEquals("downloaded", states(list)["Tamil"])
    }
}
