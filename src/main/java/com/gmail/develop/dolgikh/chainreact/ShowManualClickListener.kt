/*
 * Handles a click in the manual dialog by starting a main-thread coroutine that runs
 * ShowManualConnectionCheckCoroutine, then asking the activity whether a connection exists. On
 * success the coroutine is cancelled, the dialog switches from its connection-check state to its
 * download state, and control passes to the activity's connctionSuccess along with the dialog, its
 * buttons and the startup flags. Without a connection the coroutine keeps running and this
 * listener changes nothing more.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The listener holds the dialog's views and buttons so it can change their visibility; firstStart
 * and v1Extention are only passed on to connctionSuccess.
 */
class ShowManualClickListener(private val activity: InformationActivity,
                              val manualDialogView: View,
                              val noInternetConnectionTextView: TextView,
                              val negativeButton: Button,
                              val firstStart: Boolean,
                              val v1Extention: Boolean,
                              val bottomSeparator: View,
                              private val context: Context,
                              private val downloadManualExplanationTextView: TextView,
                              private val manualDialogBuilder: AlertDialog,
                              private val positiveButton: Button,
                              private val neutralButton: Button): View.OnClickListener {

    override fun onClick(v: View) {

        // Check for internet connection to download manual
        val downloadCoroutine = GlobalScope.launch(Dispatchers.Main,
            block = { ShowManualConnectionCheckCoroutine(this@ShowManualClickListener).run() })
        if (activity.checkConnection(context)) {

            // Connection is available, so the coroutine is no longer needed
            downloadCoroutine.cancel()

            // Hide check internet connection ProgressBar
            val checkInetProgressBar = manualDialogView.findViewById<ProgressBar>(R.id.CheckInetProgressBar)
            checkInetProgressBar.visibility = View.GONE

            // Show download manual ProgressBar
            val downloadProgressBar = manualDialogView.findViewById<ProgressBar>(R.id.downloadManualProgressBar)
            downloadProgressBar.visibility = View.VISIBLE

            // Hide bottom separator and show download manual explanation
            val separatorBottom = manualDialogView.findViewById<View>(R.id.separatorBottom)
            separatorBottom.visibility = View.GONE
            downloadManualExplanationTextView.visibility = View.VISIBLE
            noInternetConnectionTextView.visibility = View.GONE

            // Hide text about information part of the app
            val appTermsDescription = manualDialogView.findViewById<TextView>(R.id.appTermsDescriptionTextView)
            appTermsDescription.visibility = View.GONE
            negativeButton.visibility = View.GONE
            // The label is set while the button is hidden, so it reads Back whenever it is shown
            // again.
            negativeButton.setText(R.string.Back)
            activity.connctionSuccess(manualDialogBuilder, manualDialogView,
                firstStart, context, positiveButton, negativeButton, neutralButton, v1Extention)

        }

    }
}
