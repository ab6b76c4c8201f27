package com.gmail.develop.dolgikh.chainreact

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gmail.develop.dolgikh.chainreact.TestApp.addDailyHabit
import com.gmail.develop.dolgikh.chainreact.TestApp.returningUser
import com.gmail.develop.dolgikh.chainreact.TestApp.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheFirstDueHabitOnTheRingAndAllInThePanels() {
        returningUser()
        addDailyHabit("Run")
        addDailyHabit("Read")
        val main = start(MainActivity::class.java)
        assertEquals("Run", main.findViewById<TextView>(R.id.headHabitNameTextView).text.toString())
        assertEquals("0", main.findViewById<TextView>(R.id.completeCounterTextView).text.toString())
        assertEquals("2", main.findViewById<TextView>(R.id.headInsuranceNumTextView).text.toString())
        // two habits and the advertisement entry
        assertEquals(3, main.findViewById<RecyclerView>(R.id.bottomPanelRecyclerView).adapter!!.itemCount)
    }
}
