/*
 * Shows the daily repeatability setting for a habit: onCreateView inflates the layout and prefills
 * the edit field from the "CompleteDaysKey" string argument, and the two background methods later
 * recolour the LinearLayout with id fragmentView.
 */
package com.gmail.develop.dolgikh.chainreact.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.gmail.develop.dolgikh.chainreact.R

/**
 * Фрагмент, осуществляющий настройку повторяемости привычек через ежедневный выбор.
 */
class HabitCompleteDaysFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_habit_complete_days, container, false)
        val completeDays = rootView.findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText)
        val arguments = this.arguments
        // With no arguments bundle or no such key the value is null, and the field is left empty.
        completeDays.setText(arguments?.getString("CompleteDaysKey"))
        return rootView
    }

    /**
     * Установка красного фона.
     */
    fun setRedBackground() {
        // The fragment has a view only between onCreateView and its destruction; outside that
        // window the !! check throws in either background method.
        val layout = this.view!!.findViewById<LinearLayout>(R.id.fragmentView)
        layout.setBackgroundResource(R.drawable.bg_fragments_red)
    }

    /**
     * Установка белого фона.
     */
    fun setWhiteBackground() {
        val layout = this.view!!.findViewById<LinearLayout>(R.id.fragmentView)
        layout.setBackgroundResource(R.drawable.bg_fragments)
    }
}
