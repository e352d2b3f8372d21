/*
 * Persists four nullable string values in the app's default shared preferences, with each property
 * reading and writing its own key. Getters return null when a key has never been set.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class UserPreferences(private val context: Context) {
    /**
     * Created on first property access, so constructing this class does not touch preferences
     * storage.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    var username: String?
        get() = sharedPreferences.getString("username", null)
        set(value) {
            // apply() updates the in-memory values at once and writes to disk in the background; a
            // null value removes the key.
            sharedPreferences.edit().putString("username", value).apply()
        }

    var password: String?
        get() = sharedPreferences.getString("password", null)
        set(value) {
            sharedPreferences.edit().putString("password", value).apply()
        }

    var loginUsername: String?
        get() = sharedPreferences.getString("loginUsername", null)
        set(value) {
            sharedPreferences.edit().putString("loginUsername", value).apply()
        }

    var loginPassword: String?
        get() = sharedPreferences.getString("loginPassword", null)
        set(value) {
            sharedPreferences.edit().putString("loginPassword", value).apply()
        }
}
