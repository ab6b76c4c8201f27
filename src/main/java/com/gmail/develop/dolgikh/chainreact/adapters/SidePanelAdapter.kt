/*
 * Binds habit entries to rows of the side panel, each showing a name and an icon and opening the
 * habit in MainActivity when tapped. Entries not relevant today are kept in the list but collapsed
 * to zero height instead of being removed. Since holders are reused, every bind sets the height
 * either way.
 */
package com.gmail.develop.dolgikh.chainreact.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gmail.develop.dolgikh.chainreact.MainActivity
import com.gmail.develop.dolgikh.chainreact.R
import com.gmail.develop.dolgikh.chainreact.SingleHabitElement

class SidePanelAdapter (private val context: Context, private val habitList: ArrayList<SingleHabitElement>) :
    RecyclerView.Adapter<SidePanelAdapter.ViewHolder>() {

    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val habitNameView: TextView = itemView.findViewById(R.id.SideSingleView_HabitName)
        val habitIconView: TextView = itemView.findViewById(R.id.SideSingleView_HabitIcon)
        val singleHabitView: FrameLayout = itemView.findViewById(R.id.SidePanelSingleHabit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_side_panel_single_habit, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return habitList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val habitElement = habitList[position]
        // Relevant entries get fresh text and a click listener. Collapsed ones keep whatever the
        // holder showed before, but at zero height none of it is visible.
        if (habitElement.todayHabitRelevance) {
            holder.habitNameView.text = habitElement.habitName
            holder.habitIconView.text = habitElement.habitIcon
            holder.singleHabitView.setOnClickListener {
                (context as MainActivity).setHabitOnMainActivity(habitElement)
            }
            // Restores the height only after a collapse, so a height other than zero is left as it
            // is.
            if (holder.singleHabitView.layoutParams.height == 0) {
                holder.singleHabitView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            // Collapses the row in place, so item positions still match habitList indices.
            holder.singleHabitView.layoutParams.height = 0
        }
    }
}
