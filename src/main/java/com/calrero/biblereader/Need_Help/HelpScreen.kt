/*
 * Subclasses pass only a layout id. onCreate shows that layout, makes its toolbar the action bar
 * with a back arrow, then applies the day or night colours. Tapping the arrow closes the screen.
 */
package com.calrero.biblereader.Need_Help

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calrero.biblereader.R
import com.calrero.biblereader.Utilities.UIFunctions

/**
 * A help screen: its layout under a toolbar with a back arrow, in day or night colours.
 */
open class HelpScreen(private val layout: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        assignToolbar()
        UIFunctions.changeColors(this, null)
    }

    /**
     * android.R.id.home is the toolbar's up arrow. finish returns to the screen below, and super
     * still sees every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private fun assignToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The safe call lets a layout without a toolbar view still open.
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }
}
