package com.calrero.biblereader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class DownloadClickReceiver: BroadcastReceiver() {
    /**
     * Opens the available Bible list; single-top reuses an existing top instance, and a null
     * context starts nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
            val i = Intent(context, AvaiableBibleListActivity::class.java)
        // A receiver context is not an activity, so the new task flag is required
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(i);
            Log.d("Behold","I am running")
    }
}
