/*
 * Immutable value that pairs a song type with an id and a link.
 */
package com.torlavan.app.musicdownloader.model

data class CheckParams(val type: SongType, val id: String, val link: String) {

}
