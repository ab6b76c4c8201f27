/*
 * Lays habits out as a vertical list and, on every measure pass, snaps back to the top whenever
 * the first habit shows at all. It then sets the activity's top and bottom indicators to show only
 * when habits lie out of full view past either edge.
 */
package com.gmail.develop.dolgikh.chainreact.layoutManagers

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gmail.develop.dolgikh.chainreact.MainActivity
import com.gmail.develop.dolgikh.chainreact.R
import com.gmail.develop.dolgikh.chainreact.SingleHabitElement

class SidePanelLayoutManager(context: Context, private val habitList: ArrayList<SingleHabitElement>): LinearLayoutManager(context, VERTICAL, false) {
    private val stackIndicatorTop: TextView
    private val stackIndicatorBottom: TextView

    init {
        // The context must be a MainActivity whose layout holds both indicator ids.
        var mainActivity = context as MainActivity
        stackIndicatorTop = mainActivity.findViewById(R.id.stackIndicatorTop)
        stackIndicatorBottom = mainActivity.findViewById(R.id.stackIndicatorBottom)
    }

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)

        when {
            findFirstCompletelyVisibleItemPosition() == 0 -> {
                scrollToPosition(0)
            }

            findFirstVisibleItemPosition() == 0 -> {
                scrollToPosition(0)
            }
        }

        when {
            // Shown whenever item 0 is cut off or scrolled away.
            findFirstCompletelyVisibleItemPosition() == 0 -> {
                stackIndicatorTop.visibility = View.GONE
            }

            else -> {
                stackIndicatorTop.visibility = View.VISIBLE
            }
        }

        when {
            // With 5 habits this hides only when index 4 is fully shown; with none, both sides are
            // -1, so it hides.
            findLastCompletelyVisibleItemPosition() == habitList.size - 1 -> {
                stackIndicatorBottom.visibility = View.GONE
            }

            else ->{
                stackIndicatorBottom.visibility = View.VISIBLE
            }
        }
    }
}
