/*
 * Shows a FAQ dialog whose question and answer text come from the two string resource ids given to
 * invoke, with a close button that cancels the dialog.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView

class FaqDialogShower(private val activity:InformationActivity): (Int, Int)->Unit {

    override fun invoke(q: Int, a: Int) {
        val messageDialogView =
            View.inflate(activity, R.layout.dialog_faq, null)
        // show() returns the displayed AlertDialog, which the close listener needs in order to
        // cancel it.
        val messageDialogBuilder = AlertDialog.Builder(activity).setView(messageDialogView).show()
        val questionContent = messageDialogView.findViewById<TextView>(R.id.questionContent)
        questionContent.text = activity.applicationContext.getString(q)
        val answerContent = messageDialogView.findViewById<TextView>(R.id.answerContent)
        answerContent.text = activity.applicationContext.getString(a)
        val cancelButton = messageDialogView.findViewById<Button>(R.id.positiveButton)
        cancelButton.text = activity.applicationContext.getString(R.string.close)
        val cancelListener = SetListenersCancelListener(messageDialogBuilder)
        messageDialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener(cancelListener)
        // Clears the window background so that only the inflated layout's own drawing shows.
        messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
