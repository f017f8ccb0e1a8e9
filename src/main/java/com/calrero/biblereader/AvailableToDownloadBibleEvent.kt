package com.calrero.biblereader

/**
 * Event pairing a Bible name with the url it can be downloaded from.
 */
class AvailableToDownloadBibleEvent(val name: String, val url: String) {
}
