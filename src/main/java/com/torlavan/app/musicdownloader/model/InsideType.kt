/*
 * Enum of link-check purposes, plus a shorter name for CheckStatus.Status.
 */
package com.torlavan.app.musicdownloader.model

/** What a link check is for. */
enum class InsideType {
    PLAY,
    DOWNLOAD
}

typealias InsideStatus = CheckStatus.Status
