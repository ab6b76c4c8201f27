/*
 * Marks one habit row as not fulfilled. It clears the row's completedHabitsArray slot so the save
 * step writes nothing for it, counts the row once through the shared counter, and restyles the
 * buttons and background as failed.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

internal class OnStartHabitFailClickListener(private val outer: OnStartHabitRowFunction, private val position: Int,
                                    private val itemHabitView: View, private val failButton: Button,
                                    private val completeButton: Button) : View.OnClickListener {

    override fun onClick(view: View?) {
        outer.completedHabitsArray[position] = null

        val habitBackground = itemHabitView.findViewById<LinearLayout>(R.id.omissionDialogItemBackground).background
        // Only a still-yellow row increments the counter, so switching between the two buttons
        // counts each row once; the red background set below must come after this check.
        if (habitBackground.constantState == ContextCompat.getDrawable(outer.context, R.drawable.news_stack_yellow)?.constantState)
            outer.habitsMarkCounter.element++

        failButton.isActivated = true
        completeButton.isActivated = false
        failButton.text = outer.context.getString(R.string.not_fulfilled)
        completeButton.text = "\u2714\ufe0f"

        failButton.setTextColor(ContextCompat.getColor(outer.context, R.color.colorPrimaryDark))
        completeButton.setTextColor(ContextCompat.getColor(outer.context, R.color.secondary_text_color_tr))

        itemHabitView.findViewById<LinearLayout>(R.id.omissionDialogItemBackground).setBackgroundResource(R.drawable.news_stack_red)
    }
}
