/*
 * Stand-in for the Google ads consent library. With no consent server to ask, the user's
 * location stays unknown, so consent is always asked for; the chosen status is kept in the
 * app's own preferences.
 */
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

class ConsentInformation private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name)!!)
        set(value) = preferences.edit().putString("status", value.name).apply()

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}
