/*
 * Continue handler used while the dialog shows the relevance checkbox: the edit runs only once the
 * box is ticked. Otherwise a toast asks for it, and the box background switches red, yellow, red,
 * yellow, first after 100 ms and then every 150 ms. activity and context are the same activity
 * here; one shows the toast and the other supplies its text.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EditHabitRelevantClickListener(private val activity: EditHabitActivity,
                                              private val relevantHabitCheckBox: CheckBox,
                                              private val dataBaseEditHabit: EditHabitEditAction,
                                              private val context: EditHabitActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (relevantHabitCheckBox.isChecked) {
            dataBaseEditHabit.invoke()
        }
        else {
            Toast.makeText(activity, context.getString(R.string.resultMsgHabitWillBeRelevantToast), Toast.LENGTH_SHORT).show()
            // Blink the checkbox background to draw attention to it
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)

                relevantHabitCheckBox .setBackgroundResource(R.drawable.indicator_red)
                delay(150)
                relevantHabitCheckBox .setBackgroundResource(R.drawable.indicator_yellow)
                delay(150)
                relevantHabitCheckBox .setBackgroundResource(R.drawable.indicator_red)
                delay(150)
                relevantHabitCheckBox .setBackgroundResource(R.drawable.indicator_yellow)
            }
        }
    }
}
