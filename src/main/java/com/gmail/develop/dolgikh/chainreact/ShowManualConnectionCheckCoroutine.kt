/*
 * Runs a short connection-check display on the manual dialog owned by a ShowManualClickListener,
 * taking all its views and flags from that listener.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.widget.ProgressBar

import kotlinx.coroutines.delay

class ShowManualConnectionCheckCoroutine(private val connectionCheck: ShowManualClickListener) {
    // Shows the progress bar for a second, then reveals the no-connection message again
    suspend fun run(){
        connectionCheck.manualDialogView.findViewById<ProgressBar>(R.id.CheckInetProgressBar).visibility = View.VISIBLE
        connectionCheck.noInternetConnectionTextView.visibility = View.GONE
        connectionCheck.negativeButton.visibility = View.INVISIBLE
        val bottomSeparator = connectionCheck.bottomSeparator
        // The separator is hidden during the wait only when firstStart or v1Extention is set.
        // Otherwise it keeps its current state.
        if (connectionCheck.firstStart || connectionCheck.v1Extention){
            bottomSeparator.visibility = View.GONE
        }
        // delay suspends instead of blocking, so run must be called from a coroutine. If that
        // coroutine is cancelled here, the views stay in their waiting state.
        delay(1000L)
        connectionCheck.manualDialogView.findViewById<ProgressBar>(R.id.CheckInetProgressBar).visibility = View.GONE
        connectionCheck.noInternetConnectionTextView.visibility = View.VISIBLE
        connectionCheck.negativeButton.visibility = View.VISIBLE
        // This is set unconditionally, so the separator ends up visible whatever the flags are.
        bottomSeparator.visibility = View.VISIBLE
    }
}
