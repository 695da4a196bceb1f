/*
 * Nests optional request data: two address lists, an expiration number and two test file strings,
 * all empty or zero by default.
 */
package com.torlavan.app.musicdownloader.model

class Status {
    inner class Req {
        inner class Data {
            val sip: Array<String> = arrayOf()
            val thirdip: Array<String> = arrayOf()
            var expiration = 0
                private set
            val testfile2g: String = ""
            val testfilewifi: String = ""
        }

        var data: Data? = null
    }

    var req: Req? = null
}
