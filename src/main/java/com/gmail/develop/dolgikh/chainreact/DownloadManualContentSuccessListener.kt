/*
 * Records one finished manual download in the flag array it shares with the starter and lets the
 * real share of finished files lift the progress bar past the imitation. On the last file it stops
 * the imitation, swaps the progress views for the first manual page and the close button, and
 * reports the viewing to the activity.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FileDownloadTask

import java.io.File

/**
 * Marks one manual file as downloaded and moves the progress bar. When every file is in, the
 * manual's first page is shown and the viewing is recorded.
 */
class DownloadManualContentSuccessListener(private val starter: DownloadManualContentStarter,
                                           private val index: Int) : OnSuccessListener<FileDownloadTask.TaskSnapshot> {
    override fun onSuccess(result: FileDownloadTask.TaskSnapshot) {
        starter.successDownloadFiles[index] = true
        val downloaded = starter.successDownloadFiles.count { it }
        // Real progress only raises the bar: with 8 of 32 files done it is 8 * 100 / 32 = 25, so a
        // bar the imitation already moved to 40 stays at 40.
        starter.processBar.progress = maxOf(starter.processBar.progress, downloaded * 100 / starter.successDownloadFiles.size)
        if (downloaded == starter.successDownloadFiles.size) {
            starter.progressImitationCorrutine.cancel()
            starter.processBar.visibility = View.GONE
            starter.myLayout.findViewById<TextView>(R.id.downloadManualExplanationTextView).visibility = View.GONE
            val manualWebView = starter.myLayout.findViewById<WebView>(R.id.manualWebView)
            manualWebView.visibility = View.VISIBLE
            manualWebView.loadUrl("file://" + File(starter.context.filesDir, "manual_0.html").path)
            starter.myLayout.findViewById<View>(R.id.negativeButton).visibility = View.VISIBLE
            starter.activity.instructionSuccesfullyViewed(starter.context, starter.v1Extention, starter.firstStart)
        }
    }
}
