/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance. Primitives are
 * read and written directly; any other type is stored as Gson JSON. get chooses the reader by the
 * requested class, and put chooses the writer by the runtime type of the value.
 */
package app.ads

import android.content.Context
import com.google.gson.Gson
import com.torlavan.app.musicdownloader.App

class AppPrefs {
    private val prefs = App.application().getSharedPreferences("app_pref", Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        var sharedInstance: AppPrefs? = null
        fun instance(): AppPrefs {
            if (sharedInstance == null) {
                sharedInstance = AppPrefs()
            }
            return sharedInstance!!
        }

        @get:JvmName("instanceValue")
        val instance: AppPrefs
            get() = instance()

        fun getInstance(): AppPrefs = instance()
    }

    /**
     * Missing keys give fixed defaults: an empty string, false, 0f, 0 or 0L. Any other class is
     * parsed by Gson from the stored string.
     */
    operator fun <T> get(key: String, clazz: Class<T>): T {
        return when (clazz) {
            String::class.java -> prefs.getString(key, "")
            Boolean::class.java -> prefs.getBoolean(key, false)
            Float::class.java -> prefs.getFloat(key, 0f)
            Int::class.java -> prefs.getInt(key, 0)
            Long::class.java -> prefs.getLong(key, 0)
            else -> return gson.fromJson(prefs.getString(key, ""), clazz)
        } as T
    }

    fun <T> put(key: String, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after put sees the new value.
        editor.apply()
    }
}
