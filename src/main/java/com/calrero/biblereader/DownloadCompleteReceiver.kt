package com.calrero.biblereader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver: BroadcastReceiver() {
    private var context: Context? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context
        // A null intent or a missing extra gives id 0, and that id is still sent to
        // MoveExtractService.
        val downloadId:Long = intent?.getLongExtra("extra_download_id", 0) ?: 0
        val killServiceIntent = Intent(context,MoveExtractService::class.java)
        killServiceIntent.putExtra("id",downloadId)
        context?.startService(killServiceIntent)
    }
}
