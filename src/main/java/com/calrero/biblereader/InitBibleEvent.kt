/*
 * Declares InitBibleEvent, an empty class that carries no data or behaviour.
 */
package com.calrero.biblereader

class InitBibleEvent
