/*
 * Stand-in for the listener interfaces of Google Play services Tasks.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}
