/*
 * Deactivates habitName through DataBaseHelper.deactivateHabit, and only if that returns true does
 * it mark owner.activity.singleHabitElement as inactive and not relevant today, set insuranceLeft
 * to 0 and the day row to "xxxx", refresh the element, play owner's failure sound and set the
 * deactivate ring. A false result instead shows an error toast and records a non-fatal exception.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View
import android.widget.Toast

class DeactivateConfirmListener(
    private val owner: SetListenersLongClickListener,
    private val habitName: String,
    private val messageDialogBuilder: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val dataBaseHelper = DataBaseHelper(owner.activity)
        val isHabitDeactivated = dataBaseHelper.deactivateHabit(habitName)
        if (isHabitDeactivated) {
            owner.activity.singleHabitElement.todayHabitRelevance = false
            owner.activity.singleHabitElement.habitActiveState = false
            owner.activity.singleHabitElement.insuranceLeft = 0
            owner.activity.singleHabitElement.bottomDaysRowEvents = "xxxx"
            owner.activity.refreshItem(owner.activity.singleHabitElement)

            owner.soundPool.play(owner.failureSound, 1f, 1f, 1, 0, 1f)

            owner.activity.setSpecialRing("deactivate")
        } else {
            Toast.makeText(
                owner.activity,
                owner.activity.applicationContext.getString(R.string.error),
                Toast.LENGTH_SHORT
            ).show()
            owner.activity.crashlytics.recordException(RuntimeException("deactivate habit error"))
        }
        // The dialog is cancelled on both outcomes.
        messageDialogBuilder.cancel()
    }

}
