/*
 * Shows and prefills the weekly repeatability setting as one or two rows of seven day checkboxes,
 * where a second row means the weeks alternate. onCreateView reads a "CompleteDaysKey" string of
 * per-day flags and works out whether the current week is even or odd from the user's current
 * date. It rotates a two-week string so its halves line up with that parity, ticks the matching
 * boxes, and wires the alternation switch to show or hide the second row. The background methods
 * recolour the RelativeLayout with id fragmentView and need the view to exist.
 */
package com.gmail.develop.dolgikh.chainreact.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gmail.develop.dolgikh.chainreact.AppAssistant
import com.gmail.develop.dolgikh.chainreact.AppConstant
import com.gmail.develop.dolgikh.chainreact.R

/**
 * Фрагмент, осуществляющий настройку повторяемости привычек через еженедельный выбор.
 */
class HabitCompleteWeeksFragment(private val localContext: Context? = null) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_habit_complete_weeks, container, false)

        val arguments = this.arguments
        // Each character stands for one day in index order, and only 'T' ticks a box. Seven
        // characters fill one row, while fourteen fill both rows and turn alternation on. A
        // non-null string shorter than seven characters makes the indexing below throw.
        var completeDays = arguments?.getString("CompleteDaysKey")

        // The constructor context, when given, is used instead of requireContext(), which throws
        // if the fragment is not attached. A null result from parse throws on !!.
        val todayDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(localContext ?: requireContext()))!!
        // Milliseconds are cut down to whole days since the epoch and shifted back by three days,
        // which moves the point where one seven-day block ends and the next begins.
        val todayTime = todayDate.time / 1000 / 60 / 60 / 24 - 3
        // weekType alternates between 0 and 1 every seven days. For example, todayTime 20 gives 20
        // / 7 = 2 and 2 % 2 = 0, while todayTime 27 gives 27 / 7 = 3 and 3 % 2 = 1.
        val weekType = (todayTime / 7) % 2

        if (completeDays != null) {
            // При чётности недели, равной 0, половины 14-символьной строки меняются местами.
            if (weekType == 0L && completeDays.length == 14)
                // For example "TTTTTTTFFFFFFF" becomes "FFFFFFFTTTTTTT". Which stored half lands
                // in the first checkbox row therefore depends on the parity of the current week.
                completeDays = completeDays.substring(7) + completeDays.substring(0, 7)

            // Indexes 0 to 6 map Monday to Sunday of the first row. Boxes that are not ticked keep
            // their default state from the layout.
            if (completeDays[0] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.MondayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[1] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[2] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[3] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[4] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.FridayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[5] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox1)
                checkBox.isChecked = true
            }
            if (completeDays[6] == 'T') {
                val checkBox = rootView.findViewById<CheckBox>(R.id.SundayCompleteCheckBox1)
                checkBox.isChecked = true
            }

            // The switch is checked here before its listener is attached below, so the second-row
            // views must be made visible by hand instead of through the listener.
            if (completeDays.length == 14) {
                val completeWeeksAlternationSwitch = rootView.findViewById<Switch>(R.id.CompleteWeeksAlternationSwitch)
                completeWeeksAlternationSwitch.isChecked = true

                val separator = rootView.findViewById<View>(R.id.separator)
                separator.visibility = View.VISIBLE

                val textView7 = rootView.findViewById<TextView>(R.id.textView7)
                textView7.visibility = View.VISIBLE

                val checkBoxsLinearLayout2 = rootView.findViewById<LinearLayout>(R.id.checkBoxLinearLayout2)
                checkBoxsLinearLayout2.visibility = View.VISIBLE

                val dayOfWeekTextsLinearLayout2 = rootView.findViewById<LinearLayout>(R.id.textViewLinearLayout2)
                dayOfWeekTextsLinearLayout2.visibility = View.VISIBLE

                // Indexes 7 to 13 map Monday to Sunday of the second row, read after any swap
                // above.
                if (completeDays[7] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.MondayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[8] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[9] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[10] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[11] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.FridayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[12] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
                if (completeDays[13] == 'T') {
                    val checkBox = rootView.findViewById<CheckBox>(R.id.SundayCompleteCheckBox2)
                    checkBox.isChecked = true
                }
            }
        }

        val completeWeeksAlternationSwitch = rootView.findViewById<Switch>(R.id.CompleteWeeksAlternationSwitch)
        // The listener finds views through the fragment's view rather than rootView; that view is
        // set once onCreateView returns. Hiding uses INVISIBLE rather than GONE, so the second row
        // keeps its space in the layout.
        completeWeeksAlternationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val separator = this@HabitCompleteWeeksFragment.view!!.findViewById<View>(R.id.separator)
                separator.visibility = View.VISIBLE

                val textView7 = this@HabitCompleteWeeksFragment.view!!.findViewById<TextView>(R.id.textView7)
                textView7.visibility = View.VISIBLE

                val checkBoxsLinearLayout2 = this@HabitCompleteWeeksFragment.view!!.findViewById<LinearLayout>(R.id.checkBoxLinearLayout2)
                checkBoxsLinearLayout2.visibility = View.VISIBLE

                val dayOfWeekTextsLinearLayout2 = this@HabitCompleteWeeksFragment.view!!.findViewById<LinearLayout>(R.id.textViewLinearLayout2)
                dayOfWeekTextsLinearLayout2.visibility = View.VISIBLE
            } else {
                val separator = this@HabitCompleteWeeksFragment.view!!.findViewById<View>(R.id.separator)
                separator.visibility = View.INVISIBLE

                val textView7 = this@HabitCompleteWeeksFragment.view!!.findViewById<TextView>(R.id.textView7)
                textView7.visibility = View.INVISIBLE

                val checkBoxsLinearLayout2 = this@HabitCompleteWeeksFragment.view!!.findViewById<LinearLayout>(R.id.checkBoxLinearLayout2)
                checkBoxsLinearLayout2.visibility = View.INVISIBLE

                val dayOfWeekTextsLinearLayout2 = this@HabitCompleteWeeksFragment.view!!.findViewById<LinearLayout>(R.id.textViewLinearLayout2)
                dayOfWeekTextsLinearLayout2.visibility = View.INVISIBLE
            }
        }

        return rootView
    }

    /**
     * Установка красного фона.
     */
    fun setRedBackground() {
        // Throws through !! when called before onCreateView or after the view is destroyed. Here
        // the lookup expects fragmentView to be a RelativeLayout.
        val relativeLayout = this.view!!.findViewById<RelativeLayout>(R.id.fragmentView)
        relativeLayout.setBackgroundResource(R.drawable.bg_fragments_red)
    }

    /**
     * Установка белого фона.
     */
    fun setWhiteBackground() {
        val relativeLayout = this.view!!.findViewById<RelativeLayout>(R.id.fragmentView)
        relativeLayout.setBackgroundResource(R.drawable.bg_fragments)
    }
}
