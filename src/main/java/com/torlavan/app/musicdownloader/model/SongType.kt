/*
 * Lists six song source kinds as plain constants with no data.
 */
package com.torlavan.app.musicdownloader.model

enum class SongType() {
    THIRDTH,
    SIXTH,
    SEVENTH,
    EIGHTH,
    EIGHT,
    NINE
}
