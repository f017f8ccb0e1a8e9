/*
 * Event holding a new text size that verse views save and apply.
 */
package com.calrero.biblereader

class ChangeTextSizeEvent(var fontSize: Int) {
}
