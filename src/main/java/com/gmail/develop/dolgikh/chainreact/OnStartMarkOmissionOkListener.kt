/*
 * Confirms saving despite unmarked rows. It writes each non-null completedHabitsArray entry from
 * the outer listener, dated with the yesterday calendar, then calls irrelivateHabits and
 * relaunches the activity, repeating the outer listener's direct-save path.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import java.util.Calendar

internal class OnStartMarkOmissionOkListener(private val outer: OnStartMarkOmissionClickListener, private val yesterday: Calendar)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        for (habit in outer.completedHabitsArray) {
            habit?.let {
                val dbHelper = DataBaseHelper(outer.context)
                dbHelper.userComplete(
                    it[0].toString(),
                    it[1].toString().toInt(),
                    AppConstant.dateFormat.format(yesterday.time),
                    "",
                    false,
                    it[2].toString()
                )
            }
        }
        // Runs after every entry is written, as in the direct-save path.
        val dbHelper = DataBaseHelper(outer.context)
        dbHelper.irrelivateHabits()
        outer.activity.finish()
        outer.activity.startActivity(outer.activity.intent)
    }
}
