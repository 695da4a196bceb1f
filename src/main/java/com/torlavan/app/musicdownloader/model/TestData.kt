/*
 * Holds a fixed request payload: a req naming a module and method with a Param of ids and flags,
 * plus comm format settings; every value is a constant.
 */
package com.torlavan.app.musicdownloader.model

class TestData {

    inner class Req {

        val module = "vkey.GetVkeyServer"
        val method = "CgiGetVkey"
        val param = Param()
    }

    inner class Param {
        val guid = "637559768"
        val songmid = arrayOf("003kiQ2f3jYbMi")
        val songtype = arrayOf(0)
        val loginflag = 1
        val platform = "20"
        val uin = "0"
    }

    inner class Comm {
        val uin = "0"
        val format = "json"
        val ct = 24
        var cv = 0
            private set

    }

    val req = Req()
    val comm = Comm()
}
