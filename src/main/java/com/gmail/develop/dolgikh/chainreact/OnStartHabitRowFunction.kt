/*
 * Builds one row of the missed-habits dialog per call and appends it to layoutNewsStack in
 * newsDialogView. As a seven-argument function object, it also carries the state that the row's
 * two click listeners share through it: the activity used as context, completedHabitsArray indexed
 * by position, and habitsMarkCounter. Each row gets a warning background chosen from how much
 * insurance is left.
 */
package com.gmail.develop.dolgikh.chainreact

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import kotlin.jvm.internal.Ref

internal class OnStartHabitRowFunction(val context: MainActivity, val completedHabitsArray: Array<Array<Any?>?>, val habitsMarkCounter: Ref.IntRef,
                               private val newsDialogView: View)
    : (Int, String, String, String, Int, String, String) -> Unit {

    override fun invoke(position: Int, habitName: String, habitIcon: String, habitCount: String,
                        insuranceLeft: Int, insuranceValue: String, oldBottomSheetDaysEventsRow: String) {

        // No parent exists yet; the row is attached to the stack at the end.
        @SuppressLint("InflateParams")
        val itemHabitView = View.inflate(context, R.layout.view_item_of_mark_omissions, null)

        val habitIconView = itemHabitView.findViewById<TextView>(R.id.habitIcon)
        habitIconView.text = habitIcon

        val habitNameView = itemHabitView.findViewById<TextView>(R.id.habitName)
        habitNameView.text = habitName

        val habitCountView = itemHabitView.findViewById<TextView>(R.id.habitCount)
        habitCountView.text = habitCount

        val insuranceLeftView = itemHabitView.findViewById<TextView>(R.id.insuranceLeft)
        insuranceLeftView.text = insuranceLeft.toString()

        val completeButton = itemHabitView.findViewById<Button>(R.id.successButton)
        val failButton = itemHabitView.findViewById<Button>(R.id.failButton)

        // Takes the number after "new", e.g. "new3" gives 3; a non-numeric remainder throws.
        val insuranceCount = insuranceValue.substringAfter("new").toInt()
        // The first matching case wins. With a count of 3, 1 left is risky, 0 left is danger, 2
        // left is miss, and 3 left keeps the default background.
        if (insuranceLeft == 1 && insuranceCount > 1)
            itemHabitView.findViewById<CardView>(R.id.habitBackground).setBackgroundResource(R.drawable.bhb_riskily_habit)
        else if (insuranceLeft == 0 && insuranceCount != 0)
            itemHabitView.findViewById<CardView>(R.id.habitBackground).setBackgroundResource(R.drawable.bhb_danger_habit)
        else if (insuranceLeft < insuranceCount)
            itemHabitView.findViewById<CardView>(R.id.habitBackground).setBackgroundResource(R.drawable.bhb_miss_habit)

        // Both listeners receive this instance to reach the shared array, counter and context.
        val completeButtonListener = OnStartHabitCompleteClickListener(this, oldBottomSheetDaysEventsRow, position, habitName, habitCount,
            itemHabitView, completeButton, failButton)
        completeButton.setOnClickListener(completeButtonListener)
        val failButtonListener = OnStartHabitFailClickListener(this, position, itemHabitView, failButton, completeButton)
        itemHabitView.findViewById<Button>(R.id.failButton).setOnClickListener(failButtonListener)
        newsDialogView.findViewById<LinearLayout>(R.id.layoutNewsStack).addView(itemHabitView)
    }
}
