/*
 * Stand-in for Firebase Crashlytics: reports are written to the device log instead of a server.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recorded exception", throwable)
    }

    fun setCustomKey(key: String, value: Int) {
        Log.i(TAG, "$key = $value")
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()
        fun getInstance() = instance
    }
}
