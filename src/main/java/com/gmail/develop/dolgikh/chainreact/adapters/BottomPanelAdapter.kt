/*
 * Binds a list of habit entries to rows of the bottom panel. Each row shows the name, icon, count
 * and insurance left, a four-day strip and a background that reflects the habit's status.
 * RecyclerView calls onCreateViewHolder to inflate a row and cache its child views, then calls
 * onBindViewHolder for each position. Holders are reused, so every bind resets the visibility,
 * colours, typefaces and backgrounds that an earlier bind may have changed. Tapping a row hands
 * its entry to MainActivity.setHabitOnMainActivity.
 */
package com.gmail.develop.dolgikh.chainreact.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.gmail.develop.dolgikh.chainreact.AppAssistant
import com.gmail.develop.dolgikh.chainreact.AppConstant
import com.gmail.develop.dolgikh.chainreact.MainActivity
import com.gmail.develop.dolgikh.chainreact.R
import com.gmail.develop.dolgikh.chainreact.SingleHabitElement
import java.util.Calendar

/**
 * The adapter reads habitList directly, so the caller must notify the adapter after changing the
 * list. The context must be a MainActivity, because the click handlers cast it to one.
 */
class BottomPanelAdapter (private val context: Context, private val habitList: ArrayList<SingleHabitElement>) :
    RecyclerView.Adapter<BottomPanelAdapter.ViewHolder>() {

    /**
     * Finds every child view once when the row is created, so binding does not search the layout
     * again.
     */
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val habitNameView: TextView = itemView.findViewById(R.id.SingleView_HabitName)
        val habitIconView: TextView = itemView.findViewById(R.id.SingleView_HabitIcon)
        val habitCountView: TextView = itemView.findViewById(R.id.SingleView_HabitCount)
        val insuranceLeftView: TextView = itemView.findViewById(R.id.SingleView_InsuranceLeft)
        val singleHabitView: LinearLayout = itemView.findViewById(R.id.BottomPanelSingleHabit)
        val d1TV: TextView = itemView.findViewById(R.id.day1textView)
        val d2TV: TextView = itemView.findViewById(R.id.day2textView)
        val d3TV: TextView = itemView.findViewById(R.id.day3textView)
        val d4TV: TextView = itemView.findViewById(R.id.day4textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_bottom_panel_single_habit, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return habitList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val habitElement = habitList[position]
        // entries marked as "advertisement" are hidden in BottomPanel
        if (habitElement.completeDate == "advertisement") {
            // Only the inner layout is hidden, and the branch below sets it VISIBLE again, so a
            // reused holder recovers when it is bound to an ordinary entry.
            holder.singleHabitView.visibility = View.GONE
        } else {
            holder.singleHabitView.visibility = View.VISIBLE
            holder.habitNameView.text = habitElement.habitName
            holder.habitIconView.text = habitElement.habitIcon
            holder.habitCountView.text = habitElement.habitCount.toString()
            holder.insuranceLeftView.text = habitElement.insuranceLeft.toString()

            // One Calendar is moved from yesterday through the day after tomorrow. Each step reads
            // one character of bottomDaysRowEvents, so that string needs at least four characters
            // or indexing throws.
            val weekDay: Calendar = AppAssistant.getUserCurrentCalendarDate(context)
            val insReceiveColor: Int = ContextCompat.getColor(context, R.color.BSDER_insur_receive_color)
            val contrastColor: Int = ContextCompat.getColor(context, R.color.secondary_text_color_tr)
            val bottomDaysFAILD_TV: Int = ContextCompat.getColor(context, R.color.manual_dialog_buttons)
            // Resets colours that the deactivated branch below may have greyed out on a reused
            // holder.
            holder.habitNameView.setTextColor(Color.BLACK)
            holder.d2TV.setTextColor(Color.BLACK)
            holder.habitCountView.setTextColor(Color.BLACK)
            // yesterday check
            weekDay.add(Calendar.DATE, -1)
            // Shows only the day of the month, and Calendar rolls across month ends. For example,
            // if today is 1 March, this cell shows 28 or 29.
            holder.d1TV.text = weekDay.get(Calendar.DATE).toString()
            // Upper and lower case pick the same background; case only decides the bold styling
            // below. Any other character clears a background left over from reuse.
            when (habitElement.bottomDaysRowEvents[0]) {
                'C' -> {
                    holder.d1TV.setBackgroundResource(R.drawable.bo_row_complete_day)
                }
                'c' -> {
                    holder.d1TV.setBackgroundResource(R.drawable.bo_row_complete_day)
                }
                'F' -> {
                    holder.d1TV.setBackgroundResource(R.drawable.bo_row_faild_day)
                    holder.d1TV.setTextColor(bottomDaysFAILD_TV)
                }
                'f' -> {
                    holder.d1TV.setBackgroundResource(R.drawable.bo_row_faild_day)
                    holder.d1TV.setTextColor(bottomDaysFAILD_TV)
                }
                else -> {
                    holder.d1TV.background = null
                }
            }
            // The check runs after the when block, so its colour replaces any colour set there.
            // Yesterday is also emphasised when the habit started yesterday, compared as text in
            // AppConstant.dateFormat.
            if (Character.isUpperCase(habitElement.bottomDaysRowEvents[0]) ||
                    habitElement.habitStartDate == AppConstant.dateFormat.format(weekDay.time))  {
                holder.d1TV.setTypeface(null, Typeface.BOLD)
                holder.d1TV.setTextColor(insReceiveColor)
            } else {
                holder.d1TV.setTypeface(null, Typeface.NORMAL)
                holder.d1TV.setTextColor(contrastColor)
            }
            // today check
            weekDay.add(Calendar.DATE, 1)
            // Today is the only cell that can show complete, ready or failed. When it is not upper
            // case, its text stays black instead of using the contrast colour.
            holder.d2TV.text = weekDay.get(Calendar.DATE).toString()
            when (habitElement.bottomDaysRowEvents[1]) {
                'C' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_complete_day)
                }
                'c' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_complete_day)
                }
                'R' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                'r' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                'F' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_faild_day)
                }
                'f' -> {
                    holder.d2TV.setBackgroundResource(R.drawable.bo_row_faild_day)
                }
                else -> {
                    holder.d2TV.background = null
                }
            }
            // Unless it is upper case, today's cell is drawn normal and black. The deactivated
            // branch later greys it.
            if (Character.isUpperCase(habitElement.bottomDaysRowEvents[1])) {
                holder.d2TV.setTypeface(null, Typeface.BOLD)
                holder.d2TV.setTextColor(insReceiveColor)
            } else {
                holder.d2TV.setTypeface(null, Typeface.NORMAL)
                holder.d2TV.setTextColor(Color.BLACK)
            }
            // tomorrow check
            weekDay.add(Calendar.DATE, 1)
            // Tomorrow and the day after only distinguish ready from empty.
            holder.d3TV.text = weekDay.get(Calendar.DATE).toString()
            when (habitElement.bottomDaysRowEvents[2]) {
                'R' -> {
                    holder.d3TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                'r' -> {
                    holder.d3TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                else -> {
                    holder.d3TV.background = null
                }
            }
            if (Character.isUpperCase(habitElement.bottomDaysRowEvents[2])) {
                holder.d3TV.setTypeface(null, Typeface.BOLD)
                holder.d3TV.setTextColor(insReceiveColor)
            } else {
                holder.d3TV.setTypeface(null, Typeface.NORMAL)
                holder.d3TV.setTextColor(contrastColor)
            }
            // day after tomorrow check
            weekDay.add(Calendar.DATE, 1)
            holder.d4TV.text = weekDay.get(Calendar.DATE).toString()
            when (habitElement.bottomDaysRowEvents[3]) {
                'R' -> {
                    holder.d4TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                'r' -> {
                    holder.d4TV.setBackgroundResource(R.drawable.bo_row_ready_day)
                }
                else -> {
                    holder.d4TV.background = null
                }
            }
            if (Character.isUpperCase(habitElement.bottomDaysRowEvents[3])) {
                holder.d4TV.setTypeface(null, Typeface.BOLD)
                holder.d4TV.setTextColor(insReceiveColor)
            } else {
                holder.d4TV.setTypeface(null, Typeface.NORMAL)
                holder.d4TV.setTextColor(contrastColor)
            }

            // Reads the starting insurance count from habitInsuranceNum, so "new3" gives 3. If
            // "new" is absent, substringAfter returns the whole string. Any non-numeric remainder
            // throws NumberFormatException.
            val insurStartValue = habitElement.habitInsuranceNum.substringAfter("new").toInt()
            // Both times are divided by 100 in the same way, so the comparison is still start
            // versus now at 100 ms resolution. parse must succeed or the !! throws.
            val parsedStartDate = AppConstant.dateFormat.parse(habitElement.habitStartDate)!!.time.div(100)
            val parsedUserDate = AppAssistant.getUserCurrentCalendarDate(context).timeInMillis.div(100)
            // A habit whose start date is still in the future gets the unstarted background,
            // whether or not it is active.
            if (parsedStartDate > parsedUserDate) {
                holder.singleHabitView.setBackgroundResource(R.drawable.bhb_unstarted_habit)
            } else {
                if (!habitElement.habitActiveState) {
                    holder.singleHabitView.setBackgroundResource(R.drawable.bhb_deactivated_habit)
                    holder.habitNameView.setTextColor(contrastColor)
                    holder.d2TV.setTextColor(contrastColor)
                    holder.habitCountView.setTextColor(contrastColor)
                } else {
                    // The order matters because the first matching case wins. With a starting
                    // value of 3: 2 left gives miss, 1 left gives riskily, and 0 left gives
                    // danger. With a starting value of 1: 1 left gives usual, because riskily
                    // needs a start above 1, and 0 left gives danger.
                    when {
                        habitElement.insuranceLeft == 1 && insurStartValue > 1 -> {
                            holder.singleHabitView.setBackgroundResource(R.drawable.bhb_riskily_habit)
                        }
                        habitElement.insuranceLeft == 0 && insurStartValue != 0 -> {
                            holder.singleHabitView.setBackgroundResource(R.drawable.bhb_danger_habit)
                        }
                        habitElement.insuranceLeft < insurStartValue -> {
                            holder.singleHabitView.setBackgroundResource(R.drawable.bhb_miss_habit)
                        }
                        else -> {
                            holder.singleHabitView.setBackgroundResource(R.drawable.bhb_usual_habit)
                        }
                    }
                }
            }
            // Captures this position's entry, so rebinding a reused holder replaces the previous
            // listener with one for the new entry.
            holder.singleHabitView.setOnClickListener {
                (context as MainActivity).setHabitOnMainActivity(habitElement)
            }
        }
    }
}
