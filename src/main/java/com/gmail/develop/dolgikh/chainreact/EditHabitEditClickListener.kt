/*
 * Runs the prepared EditHabitEditAction when the dialog's Continue button is clicked.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

internal class EditHabitEditClickListener(private val dataBaseEditHabit: EditHabitEditAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        dataBaseEditHabit.invoke()
    }
}
