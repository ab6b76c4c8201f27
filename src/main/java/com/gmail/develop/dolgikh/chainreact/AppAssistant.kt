package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import java.util.Calendar

object AppAssistant {

    private var userCurrentCalendar: Calendar? = null
    private var userCurrentDate: String? = null

    fun getUserCurrentDate(context: Context): String{
        //Установка текущей даты с учетом времени, установленного пользователем для обновления отчётной точки
        userCurrentDate = AppConstant.dateFormat.format(getUserCurrentCalendarDate(context).time)
        return userCurrentDate!!
    }

    fun currentDateMismatch(context: Context): Boolean {
        //Проверка соответствия текущей даты для отметки в программе, установленной как день
        return AppConstant.dateFormat.format(getUserCurrentCalendarDate(context).time) != AppConstant.dateFormat.format(Calendar.getInstance().time)
    }

    fun getUserCurrentCalendarDate(context: Context): Calendar {
        //Установка текущей даты с учетом времени, установленного пользователем для обновления отчётной точки
        userCurrentCalendar = Calendar.getInstance()
        val storage = context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)
        // If the current hour (0–23) is before the stored new-day hour, the reporting day is still
        // yesterday. With 4 stored, 02:30 gives yesterday's date. The default 0 never shifts.
        return    if ((AppConstant.hourFormat.format(userCurrentCalendar!!.time).toInt()) < storage.getInt(AppConstant.APP_STORAGE_NewDayCountdownTime, 0)) {
                    userCurrentCalendar!!.add(Calendar.DATE, -1)
                    // Return a copy so callers cannot change the cached calendar.
                    userCurrentCalendar!!.clone() as Calendar
                }
                else {
                    userCurrentCalendar!!.clone() as Calendar
                }
    }
}
