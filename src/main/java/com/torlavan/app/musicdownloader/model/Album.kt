/*
 * Serializable album whose getThumb returns an empty Thumb when none is set.
 */
package com.torlavan.app.musicdownloader.model

import java.io.Serializable

class Album : Serializable {

    private var thumb: Thumb? = null

    fun getThumb(): Thumb = thumb ?: Thumb()

}
