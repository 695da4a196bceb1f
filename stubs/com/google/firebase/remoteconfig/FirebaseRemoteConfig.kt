// Stand-in for Firebase Remote Config (no Google project or config server can be reached here): it
// answers from the defaults set by setDefaults(R.xml...) and from the values a run or test sets with
// setValue / setValues, which override the defaults at once.
package com.google.firebase.remoteconfig

import com.blankj.utilcode.util.Utils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()

    /** Reads the <defaultsMap> of <entry><key/><value/></entry> in the app's xml resource. */
    fun setDefaults(resourceId: Int) {
        val parser = Utils.getApp().resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value" && key != null) defaults[key] = parser.text
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") key = null
                    tag = null
                }
            }
        }
    }

    /** Succeeds with true when values were set since the last call, or fails with [fetchError]. */
    fun fetchAndActivate(): Task<Boolean> {
        fetchError?.let { return Tasks.forException(it) }
        val activated = changed
        changed = false
        // Returns an already finished Task; the library's fetchAndActivate fetches over the
        // network and finishes later.
        return Tasks.forResult(activated)
    }

    fun getString(key: String): String = values[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = getString(key).trim().lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val instance = FirebaseRemoteConfig()
        private val values = HashMap<String, String>()
        private var changed = false

        /** When set, fetchAndActivate() fails with it (the error path of a run or test). */
        @JvmStatic
        var fetchError: Exception? = null

        @JvmStatic
        fun getInstance() = instance

        /** Sets a remote value (any value is kept as its string form). */
        @JvmStatic
        fun setValue(key: String, value: Any) {
            // setValue and the rest of this companion exist only in this stub; the library's
            // values come only from a fetch.
            values[key] = value.toString()
            changed = true
        }

        @JvmStatic
        fun setValues(map: Map<String, Any>) = map.forEach { (key, value) -> setValue(key, value) }

        /** Drops the set values and the fetch error, leaving the defaults. */
        @JvmStatic
        fun reset() {
            values.clear()
            changed = false
            fetchError = null
        }
    }
}
