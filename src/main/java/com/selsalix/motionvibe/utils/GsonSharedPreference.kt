/*
 * Stores one value of type T as a JSON string under a single SharedPreferences key using Gson.
 * Reading a missing key gives null, and so does JSON that fails to parse, with the error logged.
 * Setting null removes the key.
 */
package com.selsalix.motionvibe.utils

import android.content.SharedPreferences
import com.google.gson.Gson

class GsonSharedPreference<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val clazz: Class<T>
) {
    private val gson = Gson()

    val value: T?
        get() {
            try {
                val json = sharedPreferences.getString(key, null) ?: return null
                return gson.fromJson(json, clazz)
            } catch (e: Exception) {
                logError(e)
            }

            return null
        }

    fun setValue(value: T?) {
        if (value == null)
            sharedPreferences.edit().remove(key).apply()
        else
            sharedPreferences.edit().putString(key, gson.toJson(value)).apply()
    }
}
