/*
 * Holds a singer id and name; ThirdSong shows only the first singer's name.
 */
package com.torlavan.app.musicdownloader.model

import java.io.Serializable

data class Singer(val id: Int, val name: String) : Serializable
