package com.calrero.biblereader

/**
 * Event carrying the name of a Bible that is already downloaded.
 */
class AlreadyDownloadedBibleEvent(val name: String) {
}
