/*
 * Receives a broadcast, reads its download id and starts MoveExtractService with that id under the
 * extra "id".
 */
package com.calrero.biblereader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or extra gives the id 0.
        val downloadId:Long = intent?.getLongExtra("extra_download_id", 0) ?: 0
        val moveExtractIntent = Intent(context,MoveExtractService::class.java)
        moveExtractIntent.putExtra("id",downloadId)
        context?.startService(moveExtractIntent)
    }
}
