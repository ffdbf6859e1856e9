package com.app.veganbowls.utility

import android.content.Context
import android.content.SharedPreferences
import com.app.veganbowls.model.SignUpDataModel
import com.google.gson.Gson

/**
 * The app's stored values: the signed-in user (as JSON), the auth token, the messaging token, and
 * the plain values the screens keep under their own keys ("launch_count", "Unit",
 * "isUnitSelection", "'isSubscribe"). App.onCreate calls init before any screen reads it.
 */
object SharedPrefsHelper {
    private const val PREFS_NAME = "VeganBowlsPrefs"
    private const val KEY_USER_DETAILS = "user_details"
    private const val KEY_AUTH_TOKEN = "auth_token"
    private const val KEY_FCM_TOKEN = "fcm_token"

    private lateinit var prefs: SharedPreferences
    private val gson = Gson()

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** The stored Int as text, "0" when nothing is stored, so callers can both compare and toInt(). */
    fun getIntFromPref(key: String): String = prefs.getInt(key, 0).toString()

    fun setIntToPref(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBooleanFromPref(key: String): Boolean = prefs.getBoolean(key, false)

    fun setBooleanToPref(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** "" when nothing is stored. */
    fun getStringFromPref(key: String): String = prefs.getString(key, "") ?: ""

    fun setStringToPref(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /** The token sent as "Authorization: Bearer"; "" once signed out. */
    fun getAuthToken(): String? = prefs.getString(KEY_AUTH_TOKEN, "")

    fun setAuthToken(token: String?) {
        prefs.edit().putString(KEY_AUTH_TOKEN, token).apply()
    }

    /** The stored user's token (a guest's too), which registration sends so the guest becomes the user. */
    fun getAccessToken(): String? = getAuthToken()

    /** This install's messaging token, null until CommonMethods.firebaseToken has stored it. */
    fun getFCMToken(): String? = prefs.getString(KEY_FCM_TOKEN, null)

    fun setFCMToken(token: String?) {
        prefs.edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    /** The signed-in user, null when signed out. */
    fun getUserDetails(): SignUpDataModel? =
        prefs.getString(KEY_USER_DETAILS, null)?.let { gson.fromJson(it, SignUpDataModel::class.java) }

    fun setUserDetails(model: SignUpDataModel?) {
        if (model == null) prefs.edit().remove(KEY_USER_DETAILS).apply()
        else prefs.edit().putString(KEY_USER_DETAILS, gson.toJson(model)).apply()
    }
}
