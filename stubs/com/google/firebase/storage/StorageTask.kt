/*
 * Replacement for Firebase's StorageTask: the work is done when the task is made, and each
 * listener is called later on the main thread with its outcome, as Firebase does. A task that
 * is cancelled before a listener is called calls none.
 */
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

abstract class StorageTask<T> {
    private var result: T? = null
    private var exception: Exception? = null
    private var isCanceled = false

    internal fun succeed(value: T) {
        result = value
    }

    internal fun fail(e: Exception) {
        exception = e
    }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): StorageTask<T> {
        post { result?.let { listener.onSuccess(it) } }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): StorageTask<T> {
        post { exception?.let { listener.onFailure(it) } }
        return this
    }

    fun cancel(): Boolean {
        isCanceled = true
        return true
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { if (!isCanceled) block() }
    }
}
