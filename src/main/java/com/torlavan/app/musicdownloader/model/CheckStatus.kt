/*
 * Pairs an inside type with its status, and nests a three-state Status enum.
 */
package com.torlavan.app.musicdownloader.model

data class CheckStatus(val type: InsideType, val status: InsideStatus) {
    enum class Status { LOADING, SUCCESS, INVALID_INFO }

}
