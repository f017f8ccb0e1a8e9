/*
 * Event exposing the id of a completed download as completedId.
 */
package com.calrero.biblereader

class DownloadCompleteEvent(downloadCompletedId: Long) {
    val completedId = downloadCompletedId
}
