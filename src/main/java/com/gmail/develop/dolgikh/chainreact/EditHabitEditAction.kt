/*
 * Holds one prepared edit and runs it when invoked, either from the dialog's Continue button or
 * directly from editHabit. The row is looked up by the activity's oldHabitName. INSURANCE_LEFT and
 * START_DATE come from the activity's insuranceLeft and habitSetDate at the moment of the call,
 * not from the constructor. On success, the button gives way to a progress bar, a toast confirms,
 * the keyboard is hidden, and MainActivity is started before the activity finishes. On failure
 * only an error toast is shown and the form stays open.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

internal class EditHabitEditAction(private val activity: EditHabitActivity,
                                   private val habitName: String,
                                   private val habitIcon: String,
                                   private val habitDescription: String,
                                   private val habitCompleteType: Char,
                                   private val habitCompleteRepeatability: String,
                                   private val habitInsuranceRepeatability: String,
                                   private val habitInsuranceNumber: String,
                                   private val nextFulfilDay: String,
                                   private val bottomDaysRowEvents: Array<Char?>,
                                   private val rearrangeSequence: Boolean,
                                   private val blockHabitFlag: Boolean)
    : ()->Unit{
    override fun invoke() {
        // nextFulfilDay goes in as HabitStartDate. rearrangeSequence decides whether the stored
        // dates are rewritten, and blockHabitFlag writes the "habedit" marker.
        if(DataBaseHelper(activity).editHabit(activity.oldHabitName,
                        habitName,
                        habitIcon,
                        habitDescription,
                        habitCompleteType,
                        habitCompleteRepeatability,
                        habitInsuranceRepeatability,
                        habitInsuranceNumber,
                        activity.insuranceLeft, nextFulfilDay,
                        activity.habitSetDate,
                        bottomDaysRowEvents.joinToString(""),
                        rearrangeSequence,
                        blockHabitFlag)) {
            activity.findViewById<Button>(R.id.SetHabitButton).visibility = View.GONE
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            Toast.makeText(activity, activity.applicationContext.getString(R.string.editHabitSuccess), Toast.LENGTH_SHORT).show()
            activity.currentFocus?.let { v -> (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(v.windowToken, 0) }
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }else{
            Toast.makeText(activity, activity.applicationContext.getString(R.string.editError), Toast.LENGTH_SHORT).show()
        }
    }

}
