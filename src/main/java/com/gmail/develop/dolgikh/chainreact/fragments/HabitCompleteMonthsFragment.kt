/*
 * Shows the monthly repeatability setting for a habit by inflating a fixed layout; unlike the
 * daily and weekly fragments it reads no arguments. The background methods swap the drawable on
 * the TextView with id fragmentView.
 */
package com.gmail.develop.dolgikh.chainreact.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.gmail.develop.dolgikh.chainreact.R

/**
 * Фрагмент, осуществляющий настройку повторяемости привычек через ежемесячный выбор.
 */
class HabitCompleteMonthsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_habit_complete_months, container, false)
    }

    /**
     * Установка красного фона.
     */
    fun setRedBackground() {
        // Throws through !! when called before onCreateView or after the view is destroyed.
        val textView = this.view!!.findViewById<TextView>(R.id.fragmentView)
        textView.setBackgroundResource(R.drawable.bg_fragments_red)
    }

    /**
     * Установка белого фона.
     */
    fun setWhiteBackground() {
        val textView = this.view!!.findViewById<TextView>(R.id.fragmentView)
        textView.setBackgroundResource(R.drawable.bg_fragments)
    }
}
