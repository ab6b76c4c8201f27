/*
 * Handles the save press of the missed-habits dialog and dates the entries to yesterday by the
 * user's calendar. When the mark counter equals markOmissionStackSize, it writes every non-null
 * completedHabitsArray entry to the database, calls irrelivateHabits and restarts the activity.
 * Otherwise it shows a caution dialog. That dialog's OK button runs the same save through
 * OnStartMarkOmissionOkListener, and its cancel button only closes the dialog.
 */
package com.gmail.develop.dolgikh.chainreact

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class OnStartMarkOmissionClickListener(val activity: MainActivity, val context: MainActivity, val habitsMarkCounter: Ref.IntRef, val markOmissionStackSize: Int,
                                       val completedHabitsArray: Array<Array<Any?>?>) : View.OnClickListener {

    @SuppressLint("InflateParams")
    override fun onClick(view: View?) {
        val userCurrentCalendarDate = AppAssistant.getUserCurrentCalendarDate(context)
        // This calendar is changed once here and also handed to the OK listener, which reads it
        // when that button is clicked.
        userCurrentCalendarDate.add(Calendar.DATE, -1)

        // The row listeners raise this counter once per row, on its first press.
        if (habitsMarkCounter.element == markOmissionStackSize) {
            for (habit in completedHabitsArray) {
                habit?.let {
                    val dbHelper = DataBaseHelper(context)
                    // Each entry holds the name, the count already incremented, then the edited
                    // day-events string; slots cleared by the fail button are null and skipped.
                    dbHelper.userComplete(
                        it[0].toString(),
                        it[1].toString().toInt(),
                        AppConstant.dateFormat.format(userCurrentCalendarDate.time),
                        "",
                        false,
                        it[2].toString()
                    )
                }
            }

            val dbHelper = DataBaseHelper(context)
            dbHelper.irrelivateHabits()
            // Finishing and then starting the activity's own intent relaunches MainActivity.
            activity.finish()
            activity.startActivity(activity.intent)

        } else {
            val messageDialogView = View.inflate(activity, R.layout.dialog_app_message, null)
            val messageDialogBuilder = AlertDialog.Builder(activity).setView(messageDialogView).show()

            val messageIcon = messageDialogView.findViewById<TextView>(R.id.messageIcon)
            messageIcon.text = "\u2753"

            val messageContent = messageDialogView.findViewById<TextView>(R.id.messageContent)
            messageContent.text = context.getString(R.string.mark_omission_dialog_caution)

            val positiveButton = messageDialogView.findViewById<Button>(R.id.positiveButton)
            positiveButton.text = context.getString(android.R.string.ok)
            val positiveButtonListener = OnStartMarkOmissionOkListener(this, userCurrentCalendarDate)
            messageDialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener(positiveButtonListener)

            val negativeButton = messageDialogView.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = context.getString(android.R.string.cancel)
            val negativeButtonListener = OnStartMarkOmissionCancelListener(messageDialogBuilder)
            messageDialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener(negativeButtonListener)

            // Clearing the window background lets only the inflated layout show.
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
