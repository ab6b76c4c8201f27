/*
 * Handles a long press on the habit screen. It reads the main habit's counter, its insurance count
 * and the counter's text color from the activity's views. The color alone picks one of three
 * actions: undo today's completion, spend one insurance (or, with none left, ask to deactivate the
 * habit), or give back a spent insurance. Each action first writes the new values through
 * DataBaseHelper. Only when that write returns true does it copy the same values into
 * activity.singleHabitElement, update the header views, refresh the list item, play a sound and
 * set the special ring.
 */
package com.gmail.develop.dolgikh.chainreact

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * Holds the activity and the SoundPool; recoverSound and failureSound are the sound IDs passed to
 * soundPool.play. recoverSound plays after an undo or a restore, and failureSound after an
 * insurance is spent.
 */
@SuppressLint("SetTextI18n")
class SetListenersLongClickListener internal constructor(
    val activity: MainActivity,
    val soundPool: SoundPool,
    private val recoverSound: Int,
    val failureSound: Int
) : View.OnLongClickListener {
    /**
     * Always returns true, so the long press counts as consumed. If the counter color matches none
     * of the three checked colors, nothing changes.
     */
    override fun onLongClick(view: View): Boolean {
        //Complete counter long click (undo complete / spend insurance / restore insurance)
        val completeCounter = activity.findViewById<TextView>(R.id.completeCounterTextView)
        // The counter may show a fixed marker symbol instead of a number; then nothing happens.
        // This guard also keeps the toInt calls below from throwing NumberFormatException on that
        // text.
        if (completeCounter.text != "\uD83C\uDFAB") {
            val habitName = activity.findViewById<TextView>(R.id.headHabitNameTextView).text.toString()
            // Both header views must hold plain integers here; the counter and insurance values
            // come from the screen, not from singleHabitElement.
            val counterValue = activity.findViewById<TextView>(R.id.completeCounterTextView).text.toString().toInt()
            val insuranceValue = activity.findViewById<TextView>(R.id.headInsuranceNumTextView).text.toString().toInt()
            val counterTextColor = activity.findViewById<TextView>(R.id.completeCounterTextView).currentTextColor
            // Undo: the date kept in previCompleteDate becomes the complete date again, and the
            // counter drops by one.
            if (counterTextColor == ContextCompat.getColor(activity, R.color.green_transparent_color)) { // undo complete
                val completeDate = activity.singleHabitElement.previCompleteDate
                // Only index 1 of bottomDaysRowEvents is replaced, and its case is kept. With the
                // default "xxxx", index 1 is lowercase, so the new line is "xrxx"; "xFxx" would
                // become "xRxx". The string needs at least two characters.
                val completeFlag = if (activity.singleHabitElement.bottomDaysRowEvents[1].isUpperCase()) "R" else "r"
                val userFlagNewLine = activity.singleHabitElement.bottomDaysRowEvents[0].toString() + completeFlag[0].toString() + activity.singleHabitElement.bottomDaysRowEvents.substring(2)
                // The database write comes first. The element and the views change only if it
                // returns true, so a failed write leaves memory and screen as they were and is
                // reported by toast and Crashlytics.
                if (DataBaseHelper(activity).userComplete(activity.findViewById<TextView>(R.id.headHabitNameTextView).text.toString(), counterValue - 1, completeDate, "null", true, userFlagNewLine)) {
                    activity.singleHabitElement.habitCount = activity.singleHabitElement.habitCount - 1
                    activity.singleHabitElement.completeDate = completeDate
                    activity.singleHabitElement.previCompleteDate = "null"
                    activity.singleHabitElement.todayHabitRelevance = true
                    activity.singleHabitElement.bottomDaysRowEvents = userFlagNewLine
                    activity.findViewById<TextView>(R.id.completeCounterTextView).text = (counterValue - 1).toString()
                    // refreshItem runs after every field is set, so the list item shows the final
                    // state.
                    activity.refreshItem(activity.singleHabitElement)
                    soundPool.play(recoverSound, 1f, 1f, 1, 0, 1f)
                    activity.setSpecialRing("activated")
                } else {
                    Toast.makeText(activity, activity.applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    activity.crashlytics.recordException(RuntimeException("User complete error 2"))
                }
            } else {
                // Spend insurance. When the count is zero or below, a dialog offering to
                // deactivate the habit appears instead, and no data changes here.
                if (counterTextColor == ContextCompat.getColor(activity, R.color.light_font)) { // spend insurance (or offer deactivation when none left)
                    if (insuranceValue <= 0) {
                        val alertDialogContainer = View.inflate(activity, R.layout.dialog_app_message, null)
                        val dialogBuilder = AlertDialog.Builder(activity).setView(alertDialogContainer)
                        // The dialog is shown first and its inflated view is filled afterwards;
                        // the texts still appear because that view is the dialog's content.
                        val alertDialog = dialogBuilder.show()
                        alertDialogContainer.findViewById<TextView>(R.id.messageTitle).text = activity.applicationContext.getString(android.R.string.dialog_alert_title)
                        alertDialogContainer.findViewById<TextView>(R.id.messageIcon).text = "\u2620\ufe0f"
                        alertDialogContainer.findViewById<TextView>(R.id.messageContent).text = activity.applicationContext.getString(R.string.DeactivateHabitAttentionDialog, habitName)
                        alertDialogContainer.findViewById<Button>(R.id.positiveButton).text = activity.applicationContext.getString(R.string.yes)
                        alertDialogContainer.findViewById<Button>(R.id.positiveButton).setOnClickListener(DeactivateConfirmListener(this, habitName, alertDialog))
                        alertDialogContainer.findViewById<Button>(R.id.negativeButton).text = activity.applicationContext.getString(android.R.string.cancel)
                        alertDialogContainer.findViewById<Button>(R.id.negativeButton).setOnClickListener(CancelClickListener(alertDialog))
                        alertDialogContainer.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_red)
                        // A transparent window background leaves only the layout's own drawing
                        // visible.
                        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    } else {
                        // The current complete date goes to the database as the previous date, so
                        // the restore branch can read it back from previCompleteDate.
                        val completeDate = activity.singleHabitElement.completeDate
                        // Index 1 becomes 'F' or 'f' by the same case rule, e.g. "xRxx" becomes
                        // "xFxx".
                        val dayCompleteFlag = if (activity.singleHabitElement.bottomDaysRowEvents[1].isUpperCase()) "F" else "f"
                        val userFlagNewLine = activity.singleHabitElement.bottomDaysRowEvents[0].toString() + dayCompleteFlag[0].toString() + activity.singleHabitElement.bottomDaysRowEvents.substring(2)
                        // The new complete date is today's date with the suffix "insurance".
                        // missCompleteFlag gains a "true-" prefix, e.g. "null" becomes
                        // "true-null", and the restore branch strips it off again.
                        if (DataBaseHelper(activity).userFail(habitName, insuranceValue - 1, activity.todayDate + "insurance", completeDate, false, "true" + "-" + activity.singleHabitElement.missCompleteFlag, userFlagNewLine)) {
                            activity.singleHabitElement.completeDate = activity.todayDate + "insurance"
                            activity.singleHabitElement.previCompleteDate = completeDate
                            activity.singleHabitElement.insuranceLeft = activity.singleHabitElement.insuranceLeft - 1
                            activity.singleHabitElement.todayHabitRelevance = false
                            activity.singleHabitElement.missCompleteFlag = "true" + "-" + activity.singleHabitElement.missCompleteFlag
                            // Only the insurance view changes; the counter text stays as it was.
                            activity.findViewById<TextView>(R.id.headInsuranceNumTextView).text = (insuranceValue - 1).toString()
                            activity.singleHabitElement.bottomDaysRowEvents = userFlagNewLine
                            activity.refreshItem(activity.singleHabitElement)
                            soundPool.play(failureSound, 1f, 1f, 1, 0, 1f)
                            activity.setSpecialRing("fail")
                        } else {
                            Toast.makeText(activity, activity.applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                            activity.crashlytics.recordException(RuntimeException("insurance complete error 1"))
                        }
                    }
                } else {
                    // Restore insurance: reverses the spend branch, adding one insurance and
                    // bringing back the earlier complete date.
                    if (counterTextColor == ContextCompat.getColor(activity, R.color.red_transparent_color)) { // restore insurance
                        val completeDate: String
                        // previCompleteDate must hold at least ten characters, since substring(0,
                        // 10) throws on shorter text. Only the first ten are kept, which drops a
                        // suffix such as "insurance", and "start" is added when today is the
                        // habit's start date.
                        if (activity.todayDate == activity.singleHabitElement.habitStartDate) {
                            completeDate = activity.singleHabitElement.previCompleteDate.substring(0, 10) + "start"
                        } else {
                            completeDate = activity.singleHabitElement.previCompleteDate.substring(0, 10)
                        }
                        val completeFlag = if (activity.singleHabitElement.bottomDaysRowEvents[1].isUpperCase()) "R" else "r"
                        val userFlagNewLine = activity.singleHabitElement.bottomDaysRowEvents[0].toString() + completeFlag[0].toString() + activity.singleHabitElement.bottomDaysRowEvents.substring(2)
                        // substringAfter('-') drops the first "true-" prefix, so "true-null" gives
                        // back "null"; a flag without '-' is kept whole.
                        val oldMissCompleteFlag = activity.singleHabitElement.missCompleteFlag.substringAfter('-')
                        // Insurance rises by one, and completeDate is written with "null" as the
                        // previous date; the element then receives the same values.
                        if (DataBaseHelper(activity).userFail(habitName, insuranceValue + 1, completeDate,"null", true, oldMissCompleteFlag, userFlagNewLine)) {
                            activity.singleHabitElement.insuranceLeft = activity.singleHabitElement.insuranceLeft + 1
                            activity.singleHabitElement.completeDate = completeDate
                            activity.singleHabitElement.previCompleteDate = "null"
                            activity.singleHabitElement.todayHabitRelevance = true
                            activity.singleHabitElement.missCompleteFlag = oldMissCompleteFlag
                            activity.singleHabitElement.bottomDaysRowEvents = userFlagNewLine
                            activity.findViewById<TextView>(R.id.headInsuranceNumTextView).text = (insuranceValue + 1).toString()
                            activity.refreshItem(activity.singleHabitElement)
                            soundPool.play(recoverSound, 1f, 1f, 1, 0, 1f)
                            activity.setSpecialRing("activated")
                        } else {
                            Toast.makeText(activity, activity.applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                            activity.crashlytics.recordException(RuntimeException("insurance complete error 2"))
                        }
                    }
                }
            }
        }
        return true
    }
}
