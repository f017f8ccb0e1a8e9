/*
 * Event pairing a bible's name with its download id.
 */
package com.calrero.biblereader

class CurrentlyDownloadingBibleEvent(val name: String, val downloadId: Long) {
}
