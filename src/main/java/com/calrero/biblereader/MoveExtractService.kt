/*
 * Handles a finished download by finding the preference key whose stored value equals the download
 * id, moving key.zip from the app's external files folder into internal storage and unpacking it
 * there. It then sends a local broadcast and removes the key. The key is both the zip's base name
 * and the name sent in the broadcast. onHandleIntent sets the shared fields before copyExtract
 * reads them, and the IntentService runs one intent at a time on its worker thread.
 */
package com.calrero.biblereader

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.zip.ZipException
import net.lingala.zip4j.core.ZipFile

class MoveExtractService : IntentService("MoveExtractService") {

    private var sharedPref: SharedPreferences? = null
    private var completedDownloadId: Long = 0

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or a missing extra leaves the id at 0.
        completedDownloadId = intent?.getLongExtra("id", 0) ?: 0
        sharedPref = getSharedPreferences(getString(R.string.downloadid_file_key), Context.MODE_PRIVATE)
        copyExtract()
    }

    fun copyExtract() {
        try {
            // Every stored key is checked, so two keys holding the same id would each be moved and
            // extracted.
            for (key in sharedPref!!.all.keys) {
                if (sharedPref != null && completedDownloadId == sharedPref?.getLong(key, 0)) {

                    val downloadDirectory = getExternalFilesDir(null)
                    val downloadFile = File(downloadDirectory?.absolutePath + "/" + key + ".zip")

                    var folder: String? = null
                    val internalDirectory = getFilesDir()
                    if (internalDirectory != null) {
                        folder = internalDirectory.absolutePath
                    }

                    val outputFile = File("$folder/$key.zip")
                    moveFile(downloadFile, outputFile)
                    var path: String = ""
                    val dir = getFilesDir()
                    if (dir != null) {
                        val filePath = dir.absolutePath
                        if (null != filePath)
                            path = filePath;
                    }
                    extractFile(outputFile, path)
                    val intent = Intent("com.calrero.biblereader.moveextractcomplete")
                    intent.putExtra("id", completedDownloadId)
                    intent.putExtra("name", key)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    // commit writes at once, so the key is gone before the next intent is handled.
                    sharedPref?.edit()?.remove(key)?.commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(net.lingala.zip4j.exception.ZipException::class)
    private fun extractFile(src: File, destDirectory: String?) {
        try {
            val zipFile = ZipFile(src)
            // Only encrypted archives get a password; plain ones are extracted as they are.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            }
            zipFile.extractAll(destDirectory);
        } catch (e: ZipException) {
            e.printStackTrace();
        }
    }

    @Throws(IOException::class)
    private fun moveFile(sourceFile: File, destFile: File) {
        // Creates the destination's folder chain so the output stream can open.
        if (!destFile.parentFile.exists()) {
            destFile.parentFile.mkdirs();
        }

        var source: FileChannel? = null;
        var destination: FileChannel? = null;
        var copied = false
        try {
            source = FileInputStream(sourceFile).channel;
            destination = FileOutputStream(destFile).channel;
            // Copies the source, up to its size at this point, into the destination starting at
            // its first byte.
            destination.transferFrom(source, 0, source.size());
            copied = true
        } finally {
            // The source file is only removed once its whole copy is written
            if (source != null) {
                source.close();
                if (copied) sourceFile.delete();
            }
            destination?.close();
        }
    }
}
