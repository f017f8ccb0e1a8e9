/*
 * Runs the app the way a device would start it, for printing rather than checking. The Firebase
 * init provider is set up first, then MainActivity. If MainActivity started another screen, that
 * screen is built from the recorded intent and used instead. After a mix of real sleeps and
 * main-looper idling, it prints the screen's class name and, depth first, the text of every
 * visible TextView.
 */
package com.calrero.biblereader

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not one of the tests): Android's process start (Firebase's
 * provider), then the launcher MainActivity, following the screen it opens; prints that screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.calrero.biblereader.firebaseinitprovider")
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the first started activity is followed; its class is loaded by name from the
        // intent's component.
        shadowOf(activity).nextStartedActivity?.let {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
        }
        // Twenty rounds of a 50 ms real sleep and a main-looper idle let background loading post
        // its results before the screen is printed.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        println("Screen: " + activity.javaClass.simpleName)
        fun show(v: View) {
            // A view that is not visible is skipped together with all its children.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) println("  " + v.text)
            if (v is ViewGroup) for (i in 0 until v.childCount) show(v.getChildAt(i))
        }
        show(activity.window.decorView)
    }
}
