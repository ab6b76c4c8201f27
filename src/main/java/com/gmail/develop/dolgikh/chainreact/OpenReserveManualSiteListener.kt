/*
 * Opens the manual in an external app, with the page chosen by the device's default language. If
 * launching succeeds, it calls the activity's instructionSuccesfullyViewed at once. If launching
 * throws, it records an exception and shows a message whose close button makes that same call
 * through OpenReserveManualSiteCloseListener. In both cases the manual dialog passed in is
 * cancelled at the end.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import java.util.Locale

class OpenReserveManualSiteListener(val activity: InformationActivity,
                                    val context:Context,
                                    val v1Extention:Boolean,
                                    val firstStart:Boolean,
                                    val manualDialogBuilder: AlertDialog):View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the language code ru picks the first page, and every other language gets the second
        // one.
        val siteAddress = if (Locale.getDefault().language == "ru"){
            "https://manual.example/ru"
        } else {
            "https://manual.example/en"
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(siteAddress)))
            // This is reached only if startActivity returned without throwing.
            activity.instructionSuccesfullyViewed(context, v1Extention, firstStart)
        } catch (e: Exception) {
            activity.crashlytics.recordException(RuntimeException("Browser not found"))
            val messageDialogView = View.inflate(context, R.layout.dialog_easy_message, null)
            // The dialog cannot be cancelled by back or outside taps, so its button is the only
            // way to close it. It is an android.app dialog, which is the type
            // OpenReserveManualSiteCloseListener expects.
            val messageDialogBuilder = android.app.AlertDialog.Builder(context)
                .setView(messageDialogView)
                .setCancelable(false)
                .show()
            val easyMessageContent = messageDialogView.findViewById<TextView>(R.id.easyMessageContent)
            easyMessageContent.text = context.getString(R.string.BrowserNotFoundMessage)
            val closeButton = messageDialogView.findViewById<Button>(R.id.easyMessageButton)
            closeButton.setOnClickListener(OpenReserveManualSiteCloseListener(this, messageDialogBuilder))
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // This runs after both branches, so the manual dialog closes even while the error message
        // is still showing.
        manualDialogBuilder.cancel()
    }
}
