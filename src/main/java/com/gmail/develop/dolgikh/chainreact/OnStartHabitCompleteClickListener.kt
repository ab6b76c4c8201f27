/*
 * Marks one habit row as fulfilled. It writes the habit name, the count plus one and an edited
 * day-events string into the shared completedHabitsArray slot for its position. It bumps the
 * shared mark counter on the row's first press, then restyles both buttons and the background.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

internal class OnStartHabitCompleteClickListener(private val outer: OnStartHabitRowFunction, private val oldBottomSheetDaysEventsRow: String,
                                        private val position: Int, private val habitName: String, private val habitCount: String, private val itemHabitView: View,
                                        private val completeButton: Button, private val failButton: Button)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        // Keeps the case of the second character; the string needs at least two characters or this
        // throws.
        val letter: Char = if (oldBottomSheetDaysEventsRow[1].isUpperCase()) {
            'C'
        } else {
            'c'
        }

        // E.g. "aB7" becomes "aC7" and "ab7" becomes "ac7".
        val bottomSheetDaysEventsRow = oldBottomSheetDaysEventsRow.substring(0, 1) +
                letter + oldBottomSheetDaysEventsRow.substring(2)
        outer.completedHabitsArray[position] = arrayOf<Any?>(habitName, habitCount.toInt() + 1, bottomSheetDaysEventsRow)

        val habitBackground = itemHabitView.findViewById<LinearLayout>(R.id.omissionDialogItemBackground).background
        // Yellow marks an untouched row, so presses after the first, on either button, do not
        // count again; this check must come before the background change below.
        if (habitBackground.constantState == ContextCompat.getDrawable(outer.context, R.drawable.news_stack_yellow)?.constantState)
            outer.habitsMarkCounter.element++

        completeButton.isActivated = true
        failButton.isActivated = false
        completeButton.text = outer.context.getString(R.string.fulfilled)
        failButton.text = "\u274c"

        completeButton.setTextColor(ContextCompat.getColor(outer.context, R.color.colorPrimaryDark))
        failButton.setTextColor(ContextCompat.getColor(outer.context, R.color.secondary_text_color_tr))

        itemHabitView.findViewById<LinearLayout>(R.id.omissionDialogItemBackground).setBackgroundResource(R.drawable.news_stack_green)
    }
}
