/*
 * Holds a thumbnail's image URLs at six sizes plus width and height; the setters are private, so
 * other code can only read them.
 */
package com.torlavan.app.musicdownloader.model

import java.io.Serializable

class Thumb : Serializable {
    var photo_34: String? = null
        private set
    var photo_68: String? = null
        private set
    var photo_135: String? = null
        private set
    var photo_270: String? = null
        private set
    var photo_300: String? = null
        private set
    var photo_600: String? = null
        private set
    var width = 0
        private set
    var height = 0
        private set
}
