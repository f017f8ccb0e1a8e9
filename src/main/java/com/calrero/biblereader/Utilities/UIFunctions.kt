/*
 * Applies the app's light or dark color scheme to views that are already on screen in activities,
 * bottom sheets, the settings panel and the index fast-scroll list. Most helpers first paint the
 * light colors and then read the "NightModeEnable" string from the "ModeDetails" shared
 * preferences, repainting with the dark variants only when it equals "Yes". The popup helper skips
 * the light step and only ever applies dark colors. The helpers keep no state of their own; the
 * stored preference is their only shared input, and each must run after the target layout is
 * inflated, since every view is reached through findViewById.
 */
package com.calrero.biblereader.Utilities

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrero.biblereader.MainActivity
import com.calrero.biblereader.Need_Help.AddNotes
import com.calrero.biblereader.Need_Help.Bookmark
import com.calrero.biblereader.Need_Help.Highlight
import com.calrero.biblereader.Need_Help.NeedHelp
import com.calrero.biblereader.Need_Help.ViewNotes
import com.calrero.biblereader.OpenNoteActivity
import com.calrero.biblereader.R
import com.calrero.biblereader.SearchActivity
import com.calrero.biblereader.fragments.AddNotesFragment
import com.calrero.biblereader.fragments.EditNotesFragment
import com.calrero.biblereader.fragments.ViewNotesFragment

import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

/**
 * Holds no fields; every helper lives in the companion object, so callers invoke them as
 * UIFunctions.changeColors(...) and never need an instance.
 */
class UIFunctions { //Class for UI functions

    companion object {
        /**
         * Paints the light toolbar, status bar and MainActivity drawer and footer, then overwrites
         * them with dark colors when night mode is on. The whole body sits in a try that swallows
         * every exception. If a looked-up id is missing from the current layout, the call on the
         * null result throws, and the remaining steps are skipped without any report, including
         * the drawer close at the end.
         */
        fun changeColors(activity: Activity, recyclerView: RecyclerView?) { // To change Tool bar, recycler view, status bar ,navigation-layout and footer layout background color
            try {
                // The toolbar always gets the light color first; the night-mode branch below
                // repaints it, so the end result depends on the preference.
                activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(activity.resources.getColor(R.color.tool_bar))
                // setStatusBarColor exists only from API 21. The flag must be added before it for
                // the window to draw the status bar background itself; on older devices the status
                // bar is left untouched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val window: Window = activity.getWindow()
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.setStatusBarColor(activity.resources.getColor(R.color.status_bar))
                }
                // Only MainActivity has the navigation drawer and footer, so these lookups are
                // limited to it. Every text and icon gets the same light font color here.
                if (activity is MainActivity){
                    val navigationLayout = activity.findViewById<LinearLayout>(R.id.nav_view)
                    navigationLayout.setBackgroundColor(activity.resources.getColor(R.color.verse_BG))
                    navigationLayout.findViewById<TextView>(R.id.change_bible).setTextColor(activity.resources.getColor(R.color.font_color))
                    navigationLayout.findViewById<TextView>(R.id.search).setTextColor(activity.resources.getColor(R.color.font_color))
                    navigationLayout.findViewById<TextView>(R.id.highlights).setTextColor(activity.resources.getColor(R.color.font_color))
                    navigationLayout.findViewById<TextView>(R.id.bookmarks).setTextColor(activity.resources.getColor(R.color.font_color))
                    navigationLayout.findViewById<TextView>(R.id.notes).setTextColor(activity.resources.getColor(R.color.font_color))
                    navigationLayout.findViewById<TextView>(R.id.help).setTextColor(activity.resources.getColor(R.color.font_color))
                    // SRC_IN keeps the icon's own shape and alpha but replaces its pixels with the
                    // given color, so each icon shows as a flat tint.
                    navigationLayout.findViewById<ImageView>(R.id.search_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    navigationLayout.findViewById<ImageView>(R.id.highlight_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    navigationLayout.findViewById<ImageView>(R.id.bookmark_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    navigationLayout.findViewById<ImageView>(R.id.note_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    navigationLayout.findViewById<ImageView>(R.id.help_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    navigationLayout.findViewById<ImageView>(R.id.change_bible_icon).setColorFilter(activity.resources.getColor(R.color.font_color), PorterDuff.Mode.SRC_IN)
                    // The footer sits outside nav_view, so it is looked up from the activity
                    // rather than from the drawer layout.
                    activity.findViewById<LinearLayout>(R.id.footer_Layout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG))
                    activity.findViewById<TextView>(R.id.footer).setTextColor(activity.resources.getColor(R.color.font_color))

                }
                val modePreferences =
                    activity.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
                // Yields null when the preference has never been written. In that case neither
                // branch below runs, and the recycler view keeps whatever background its layout
                // gave it.
                val nightMode = modePreferences.getString("NightModeEnable", null)
                if (nightMode != null) {
                    // The comparison is exact and case-sensitive. Any other stored value, for
                    // example "No" or "yes", falls to the light branch.
                    if (nightMode.equals("Yes")) {
                        activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(activity.resources.getColor(R.color.tool_bar_dark))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val window: Window = activity.getWindow()
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            window.setStatusBarColor(activity.resources.getColor(R.color.status_bar_dark))
                        }
                        // Callers with no list pass null, and the background step is then skipped.
                        if (recyclerView!=null){
                            recyclerView.setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                        }
                        // SearchActivity and OpenNoteActivity both name their root container
                        // R.id.linearLayout, so one id serves two layouts.
                        if (activity is SearchActivity){
                            activity.findViewById<LinearLayout>(R.id.linearLayout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                        }
                        // Only dark colors are set for the note screen. Its light look comes from
                        // the layout itself, so switching back to light needs a re-inflated
                        // screen.
                        if (activity is OpenNoteActivity){
                            activity.findViewById<LinearLayout>(R.id.linearLayout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<TextView>(R.id.title).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.note).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<EditText>(R.id.edit_title).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<EditText>(R.id.edit_note).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                        }
                        // Mirrors the light block above with the dark resources. If a drawer item
                        // is added, it has to appear in both blocks, or it will keep the wrong
                        // color after a mode change.
                        if (activity is MainActivity) {
                            val navigationLayout = activity.findViewById<LinearLayout>(R.id.nav_view)
                            navigationLayout.setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            navigationLayout.findViewById<TextView>(R.id.change_bible).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<TextView>(R.id.search).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<TextView>(R.id.highlights).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<TextView>(R.id.bookmarks).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<TextView>(R.id.notes).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<TextView>(R.id.help).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            navigationLayout.findViewById<ImageView>(R.id.search_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            navigationLayout.findViewById<ImageView>(R.id.highlight_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            navigationLayout.findViewById<ImageView>(R.id.bookmark_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            navigationLayout.findViewById<ImageView>(R.id.note_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            navigationLayout.findViewById<ImageView>(R.id.help_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            navigationLayout.findViewById<ImageView>(R.id.change_bible_icon).setColorFilter(activity.resources.getColor(R.color.font_color_Dark), PorterDuff.Mode.SRC_IN)
                            activity.findViewById<LinearLayout>(R.id.footer_Layout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<TextView>(R.id.footer).setTextColor(activity.resources.getColor(R.color.font_color_Dark))

                        }
                        // Here holder is looked up as a LinearLayout, while the next two blocks
                        // expect a ScrollView under the same id. A mismatch with the real view
                        // class throws a ClassCastException, which the catch below swallows.
                        if (activity is NeedHelp) {
                            activity.findViewById<LinearLayout>(R.id.holder).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<TextView>(R.id.help_for_highlight).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.help_for_bookmark).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.help_for_notes).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.help_for_view_note).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.contact_us).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                        }
                        // These three screens share one layout shape with three content texts, so
                        // they are grouped in a single test.
                        if (activity is Highlight || activity is Bookmark || activity is AddNotes) {
                            activity.findViewById<ScrollView>(R.id.holder).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<TextView>(R.id.content1).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.content2).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.content3).setTextColor(activity.resources.getColor(R.color.font_color_Dark))

                        }
                        // ViewNotes has a fourth content text, which is why it is not folded into
                        // the previous group.
                        if (activity is ViewNotes) {
                            activity.findViewById<ScrollView>(R.id.holder).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                            activity.findViewById<TextView>(R.id.content1).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.content2).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.content3).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                            activity.findViewById<TextView>(R.id.content4).setTextColor(activity.resources.getColor(R.color.font_color_Dark))

                        }
                    } else {
                        // The light recycler background is set only on this path, that is, only
                        // when a value other than "Yes" is stored.
                        if (recyclerView!=null){
                            recyclerView.setBackgroundColor(activity.resources.getColor(R.color.verse_BG))
                        }
                    }

                }
                // Close the navigation drawer if it is left open
                if (activity is MainActivity&&activity.drawerLayout?.isDrawerOpen(GravityCompat.START) == true){
                    // The drawer is closed whatever the mode, but only if no earlier step threw.
                    // The open check reads activity.drawerLayout, while the close uses a fresh
                    // lookup by id; the ?. call skips closing if that lookup finds nothing.
                    activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
                }
            }catch (e:Exception){

            }
        }

        /**
         * Only repaints for night mode; there is no light reset, so a popup shown in light mode
         * relies on its freshly inflated layout. The context!! sits outside any try, so a null
         * context throws a NullPointerException back to the caller.
         */
        fun changePopupColors(fragment: BottomSheetDialogFragment, context: Context?, view:View){ //To change popup menu elements background color
            val modePreferences =
                context!!.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
            val nightMode = modePreferences.getString("NightModeEnable", null)
            if (nightMode != null) {
                if (nightMode.equals("Yes")) {
                    // The fragment type decides which view gets the background. The add and edit
                    // sheets color their title LinearLayout, the view sheet colors its title
                    // TextView, and any other sheet is left as is.
                    if (fragment is AddNotesFragment || fragment is EditNotesFragment) view.findViewById<LinearLayout>(R.id.title_layout)
                        .setBackgroundColor(context.resources.getColor(R.color.verse_BG_Dark))
                    if (fragment is ViewNotesFragment) view.findViewById<TextView>(R.id.title_textview)
                        .setBackgroundColor(context.resources.getColor(R.color.verse_BG_Dark))
                }
            }
        }

        /**
         * Resets the settings panel to light colors before checking the preference. Toggling from
         * dark back to light therefore restores the light look in place, without re-inflating the
         * panel.
         */
        fun changeSettingColors(activity:Activity, layout: ConstraintLayout){ //To change setting menu elements background color when apply theme changes
            layout.findViewById<LinearLayout>(R.id.setting_layout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG))
            layout.findViewById<TextView>(R.id.font_title).setTextColor(activity.resources.getColor(R.color.font_color))
            layout.findViewById<TextView>(R.id.mode_title).setTextColor(activity.resources.getColor(R.color.font_color))
            val modePreferences =
                activity.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
            // As in changeColors, a missing value leaves the light colors from the first three
            // lines in place.
            val nightMode = modePreferences.getString("NightModeEnable", null)
            if (nightMode != null) {
                if (nightMode.equals("Yes")) {
                    layout.findViewById<LinearLayout>(R.id.setting_layout).setBackgroundColor(activity.resources.getColor(R.color.verse_BG_Dark))
                    layout.findViewById<TextView>(R.id.font_title).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                    layout.findViewById<TextView>(R.id.mode_title).setTextColor(activity.resources.getColor(R.color.font_color_Dark))
                }
            }
        }

        /**
         * Tints the bookmark icon with the verse background color rather than a font color, so it
         * takes on the page background shade of the current mode. A null context throws at the
         * first line.
         */
        fun changeBookmarkColor(context: Context?, bookmarkIcon: ImageView){ //To change bookmark icon background color when apply theme changes
            bookmarkIcon.setColorFilter(context!!.getResources().getColor(R.color.verse_BG), PorterDuff.Mode.SRC_IN)
            val modePreferences =
                context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
            val nightMode = modePreferences.getString("NightModeEnable", null)
            if (nightMode != null) {
                if (nightMode.equals("Yes")) {
                    bookmarkIcon.setColorFilter(context.getResources().getColor(R.color.verse_BG_Dark), PorterDuff.Mode.SRC_IN)

                }

            }
        }

        /**
         * Swaps the whole background drawable instead of a color, so any shape or corners in
         * menu_bg and menu_bg_dark come along with the change. A null context throws before any
         * drawable is set.
         */
        fun changeHighlightBg(context: Context?, layout:LinearLayout){  //To change menu background color when apply theme changes
            layout.setBackground(context!!.getResources().getDrawable(R.drawable.menu_bg))
            val modePreferences =
                context.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
            val nightMode = modePreferences.getString("NightModeEnable", null)
            if (nightMode != null) {
                if (nightMode.equals("Yes")) {
                    layout.setBackground(context.getResources().getDrawable(R.drawable.menu_bg_dark))
                }
            }
        }

        /**
         * Every call first restores the full index bar setup: highlight visible, zero margin and
         * corner radius, text size 11, preview hidden and the light colors. Night mode then
         * overrides just the three colors below. Each setter does its own findViewById on
         * bible_viewer, and the library takes colors as hex strings.
         */
        fun changeIndexRVColor(activity: MainActivity,context: Context?){  //To change Index fast scroll recycler view color when apply theme changes
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarHighLateTextVisibility(true)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexbarMargin(0f)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarCornerRadius(0)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexTextSize(11)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarTransparentValue(0.5f)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setPreviewVisibility(false)
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarTextColor("#808080")
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarColor("#E8E8E8")
            activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexbarHighLateTextColor("#303F9F")
            // The preferences come from the separate context argument rather than from activity,
            // so passing a null context throws here even though a valid activity was given.
            val modePreferences =
                context!!.getSharedPreferences("ModeDetails", Context.MODE_PRIVATE)
            val nightMode = modePreferences.getString("NightModeEnable", null)
            if (nightMode != null) {
                if (nightMode.equals("Yes")) {
                    // Only the bar, text and highlight colors differ in dark mode; margin, corner
                    // radius, text size, transparency and preview keep the values set above.
                    activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarColor("#808080")
                    activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexBarTextColor("#ffffff")
                    activity.findViewById<IndexFastScrollRecyclerView>(R.id.bible_viewer).setIndexbarHighLateTextColor("#080808")
                }
            }


        }

    }
}
