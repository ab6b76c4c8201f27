/*
 * Collects a new habit's settings from a form and saves them to the database. onCreate shows a
 * loading layout, then inflates the form, sets up the ad banner and wires the listeners and the
 * three-page schedule pager. Radio clicks, the date picker's callbacks and the picker's cancel
 * listener all share the checkedRadioButton field, which records the last accepted start choice so
 * a rejected or cancelled pick can restore it. On submit, addNewHabit reads every field, turns the
 * current pager page into a schedule type and pattern, and checks the input with checkInputData.
 * It then builds a four-character mark string for the next days, stores the habit through
 * DataBaseHelper and returns to MainActivity.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Space
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gmail.develop.dolgikh.chainreact.fragments.HabitCompleteDaysFragment
import com.gmail.develop.dolgikh.chainreact.fragments.HabitCompleteMonthsFragment
import com.gmail.develop.dolgikh.chainreact.fragments.HabitCompleteWeeksFragment
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Screen for creating a habit; the Back button and a successful save both start MainActivity and
 * finish this screen.
 */
class AddHabitActivity : AppCompatActivity() {

    private lateinit var adView : AdView

    /**
     * Updated only when a start choice is accepted; the cancel and invalid-date paths read it to
     * put the check back on Today or Tomorrow. With 3 nothing is re-checked, so the date button
     * keeps its check.
     */
    private var checkedRadioButton = 1   //1 - для "Сегодня", 2 - для "Завтра", 3 - для "Дата"

    /**
     * Filled in setCompleteFragmentThings; index 0, 1 and 2 are the pager positions that
     * addNewHabit and checkInputData map to days, weeks and months.
     */
    private val complete_fragments = ArrayList<Fragment>()

    /**
     * Built once with the activity, so checkInputData can reach these same page objects to
     * recolour them.
     */
    private val fragmentDaysView    = HabitCompleteDaysFragment()
    private val fragmentWeeksView   = HabitCompleteWeeksFragment(this)
    private val fragmentMonthsView  = HabitCompleteMonthsFragment()





    /**
     * Shows the loading layout at once and does the heavier form setup in a main-thread coroutine.
     * The one-millisecond delay suspends the coroutine first, so the loading layout can be drawn
     * before the form replaces it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The form and its pager are built after the loading layout, so saved pages would find no
        // pager to show in; the pages are made anew.
        super.onCreate(null)

        setContentView(R.layout.screen_loading)

        GlobalScope.launch(Dispatchers.Main) {
            delay(1)

            setContentView(R.layout.activity_add_or_edit_habit)

            //РЕКЛАМА
            adView = findViewById(R.id.AddEditHabitActivityAdBanner)
            // An ads-disabled flag hides the banner completely; otherwise the non-personalized
            // flag, which defaults to true, decides whether the request carries the AdMob "npa"
            // extra.
            val sharedPreferences = getSharedPreferences(AppConstant.APP_STORAGE, MODE_PRIVATE)
            if (!sharedPreferences.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false)) {
                if (sharedPreferences.getBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true)) {
                    val extras = Bundle()
                    extras.putString("npa", "1")

                    val adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()

                    adView.loadAd(adRequest)
                }
                else {
                    val adRequest = AdRequest.Builder().build()
                    adView.loadAd(adRequest)
                }
            }
            else {
                // GONE rather than INVISIBLE, so the hidden banner takes up no space in the
                // layout.
                adView.visibility = View.GONE
            }


            //HIDE BUG VIEW
            findViewById<Space>(R.id.bugView).visibility = View.GONE

            // Listeners are attached before the pager exists. They only look views up when they
            // fire, so this order is enough.
            setListeners()
            setCompleteFragmentThings()

            //SET STARTING RADIO BUTTON STATE
            findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true

            //DATE DISCREPANCY
            if (AppAssistant.currentDateMismatch(this@AddHabitActivity)) {
                // Shown only when AppAssistant reports a date mismatch; the text then names the
                // date the app treats as the user's current date.
                findViewById<TextView>(R.id.date_discrepancyTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.date_discrepancyTV).text = applicationContext.getString(R.string.date_discrepancy_text, AppAssistant.getUserCurrentDate(this@AddHabitActivity))
            }
        }
    }




    /**
     * Connects the three schedule pages to the pager and its tabs. The pager's current item later
     * decides which schedule type addNewHabit saves.
     */
    private fun setCompleteFragmentThings() {

        complete_fragments.add(0, fragmentDaysView)
        complete_fragments.add(1, fragmentWeeksView)
        complete_fragments.add(2, fragmentMonthsView)

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. Pages the
        // adapter has not created yet have no view, which is why checkInputData checks view for
        // null.
        val pagerAdapter = object: FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getItem(position: Int): Fragment {
                return complete_fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    0 -> return applicationContext.getString(R.string.Period)
                    1 -> return applicationContext.getString(R.string.DaysOfWeek)
                    2 -> return applicationContext.getString(R.string.DaysOfMonth)
                }
                return null
            }

            override fun getCount(): Int {
                return 3
            }
        }

        findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setupWithViewPager(findViewById(R.id.pager_complete))

        findViewById<ViewPager>(R.id.pager_complete).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.pager_complete).currentItem = 0

    }



    /**
     * Wires the start-date radio buttons, the date picker, the save button and the one-character
     * icon field.
     */
    private fun setListeners() {

        //initialize Date Picker dialog
        val datePickerDialog = setDatePickerDialog()
        // Cancelling the picker leaves the date button checked on screen; this puts the check back
        // on the last accepted choice.
        datePickerDialog.setOnCancelListener {
            when (checkedRadioButton) {
                1 -> findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                2 -> findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
            }
        }


        //listeners to start day RadioButtons
        findViewById<RadioButton>(R.id.StartTodayRadioButton).setOnClickListener {
            // Clicks on Today and Tomorrow take effect at once. The date button only updates the
            // field from inside the picker's listener, after a valid date is chosen.
            checkedRadioButton = 1
        }
        findViewById<RadioButton>(R.id.StartTommorowRadioButton).setOnClickListener {
            checkedRadioButton = 2
        }
        findViewById<RadioButton>(R.id.StartOnDateRadioButton).setOnClickListener {

            // The button text contains a dot only after the date listener has written "Start
            // <date>" on it. The last ten characters are then read with the day at 0–1, the month
            // at 3–4 and the year from 6 on.
            val checkedDate: String = findViewById<RadioButton>(R.id.StartOnDateRadioButton).text.toString()
            if (checkedDate.contains('.')) {
                val onlyDate = checkedDate.substring(checkedDate.length-10, checkedDate.length)
                // DatePickerDialog months are zero-based, so 1 is subtracted from the parsed
                // month, so that the picker opens on the date already shown.
                datePickerDialog.updateDate(onlyDate.substring(6).toInt(), onlyDate.substring(3..4).toInt()-1, onlyDate.substring(0..1).toInt())
            }
            datePickerDialog.show()
        }



        //listener to btn_set_habit
        findViewById<Button>(R.id.SetHabitButton).setOnClickListener {

            addNewHabit()
        }



        // Shared by the watcher's callbacks across calls. Each callback that finds it false sets
        // it back to true, so the state toggles between edits.
        var editTextFlag = true
        findViewById<EditText>(R.id.HabitIconEditText).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // A deletion (after == 0) while the flag is set only clears the flag, so the text
                // is left to change.
                if (editTextFlag && after == 0) {
                    editTextFlag = false
                }
                else if (editTextFlag && findViewById<EditText>(R.id.HabitIconEditText).text.length > 0) {
                    // The flag is cleared before setText. The nested beforeTextChanged that
                    // setText triggers then falls into the else branch instead of rewriting the
                    // text again; s is the text as it was before this edit.
                    editTextFlag = false
                    findViewById<EditText>(R.id.HabitIconEditText).setText(s)
                    findViewById<EditText>(R.id.HabitIconEditText).setSelection(s.length)
                }
                else {
                    // Reached by the nested call from setText and by any callback after a cleared
                    // flag; it re-arms the watcher for the next edit.
                    editTextFlag = true
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

    }







    /**
     * Builds the start-date picker. Its listener sorts the picked date into today, tomorrow, a
     * later date or an invalid date.
     */
    private fun setDatePickerDialog() : DatePickerDialog {

        // Reused for every pick and never reset, so it keeps the time of day from when the dialog
        // was built. Its initial fields also give the date the dialog opens on.
        val dateSetCalendar = Calendar.getInstance()

        val dateSetListener: DatePickerDialog.OnDateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                dateSetCalendar.set(Calendar.YEAR, year)
                dateSetCalendar.set(Calendar.MONTH, monthOfYear)
                dateSetCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // Formatted with the same dateFormat as AppAssistant's current date, so the first
                // two branches can compare plain strings.
                val chosenDate = AppConstant.dateFormat.format(dateSetCalendar.timeInMillis)

                when {
                    chosenDate == AppAssistant.getUserCurrentDate(this@AddHabitActivity) -> {
                        findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                        checkedRadioButton = 1
                        Toast.makeText(this@AddHabitActivity, applicationContext.getString(R.string.selectedDateToday), Toast.LENGTH_LONG).show()
                    }
                    // Tomorrow is the user's current date plus DAY_IN_MILLIS, formatted the same
                    // way. Picking it checks the Tomorrow button instead of showing a date on the
                    // third button.
                    chosenDate == AppConstant.dateFormat.format(AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity).timeInMillis + DAY_IN_MILLIS) -> {
                        findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
                        checkedRadioButton = 2
                        Toast.makeText(this@AddHabitActivity, applicationContext.getString(R.string.selectedDateTomorrow), Toast.LENGTH_LONG).show()
                    }
                    // Dates that are neither today nor tomorrow are accepted only when their time
                    // value is greater than the user's current calendar time. The text "Start"
                    // plus the date is what the click listener and addNewHabit later parse back.
                    dateSetCalendar.timeInMillis / 100L > AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity).timeInMillis / 100L -> {
                        val newDate = applicationContext.getString(R.string.Start) + " " + AppConstant.dateFormat.format(dateSetCalendar.time)
                        findViewById<RadioButton>(R.id.StartOnDateRadioButton).text = newDate
                        checkedRadioButton = 3
                    }
                    else -> {
                        // An earlier date is refused. The check returns to Today or Tomorrow using
                        // the saved choice, and checkedRadioButton is left unchanged.
                        Toast.makeText(this@AddHabitActivity, applicationContext.getString(R.string.chooseInvalidDate), Toast.LENGTH_LONG).show()
                        when (checkedRadioButton) {
                            1 -> findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                            2 -> findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
                        }
                    }
                }
            }

        // The dialog opens on dateSetCalendar's date, which is the device's date when the dialog
        // is built.
        return DatePickerDialog(
            this, dateSetListener,
            // set DatePickerDialog to point to today's date when it loads up
            dateSetCalendar.get(Calendar.YEAR),
            dateSetCalendar.get(Calendar.MONTH),
            dateSetCalendar.get(Calendar.DAY_OF_MONTH))

    }




    
    
    
    
    /**
     * Reads the form, checks it and builds the schedule string and the four-day mark string. It
     * then saves through DataBaseHelper. If the input check fails, it returns before anything is
     * written.
     */
    private fun addNewHabit() {

        /*получение данных из полей ввода*/
        val habitName = findViewById<EditText>(R.id.HabitNameEditText).text.toString()
        val habitIcon = findViewById<EditText>(R.id.HabitIconEditText).text.toString()
        val habitDescription = findViewById<EditText>(R.id.HabitDescriptionEditText).text.toString()
        val habitInsuranceNumber = findViewById<EditText>(R.id.HabitInsuranceNumberEditText).text.toString()
        //calendar
        val calendar = AppAssistant.getUserCurrentCalendarDate(this)
        //complete
        val habitCompleteType : Char
        // Stays empty unless the days field has text or the weekly page builds a pattern. Empty
        // input is then caught by checkInputData.
        var habitCompleteRepeatability = ""
        // The page the user left open decides the schedule type: 0 → 'D' with a day interval, 1 →
        // 'W' with a T/F pattern, 2 → 'M'.
        when (findViewById<ViewPager>(R.id.pager_complete).currentItem) {
            0 -> {
                habitCompleteType = 'D'
                if (findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText).text.isNotEmpty()) {
                    habitCompleteRepeatability =findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText).text.toString()
                }
            }
            1 -> {
                // One character per weekday from Monday to Sunday, so Monday, Wednesday and Friday
                // checked give "TFTFTFF".
                var pattern = ""
                habitCompleteType = 'W'
                pattern += if (findViewById<CheckBox>(R.id.MondayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.FridayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox1).isChecked) "T" else "F"
                pattern += if (findViewById<CheckBox>(R.id.SundayCompleteCheckBox1).isChecked) "T" else "F"
                habitCompleteRepeatability = pattern
                // With alternation on, the second row of checkboxes makes a second week, giving a
                // 14-character pattern.
                if (findViewById<Switch>(R.id.CompleteWeeksAlternationSwitch).isChecked) {
                    pattern = ""
                    val counterDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this))
                    // Counts whole weeks since the epoch, shifted back three days, and keeps only
                    // the parity (0 or 1).
                    val alternationIndicator = ((counterDate!!.time - DAY_IN_MILLIS*3)/WEEK_IN_MILLIS % 2).toInt()  //1-чет, 0-нечет
                    pattern += if (findViewById<CheckBox>(R.id.MondayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.FridayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox2).isChecked) "T" else "F"
                    pattern += if (findViewById<CheckBox>(R.id.SundayCompleteCheckBox2).isChecked) "T" else "F"
                    // The order is chosen by the week's parity, so the first-row week lands where
                    // the parity code further down puts the current day. With indicator 0 the
                    // string is row2+row1, and today's index is shifted by 7 into the row1 half.
                    habitCompleteRepeatability =
                        if (alternationIndicator == 0) pattern + habitCompleteRepeatability
                        else habitCompleteRepeatability + pattern
                }
            }
            // The monthly page only shows a note; no repeatability is built for it.
            2 -> {
                Toast.makeText(this@AddHabitActivity, applicationContext.getString(R.string.monthlyRepetitionNote), Toast.LENGTH_LONG).show()
                habitCompleteType = 'M'
            }
            else -> {
                habitCompleteType = 'N'
            }
        }
        //insurance
        var habitInsuranceRepeatability = ""
        // The insurance interval is kept as the raw text. Below, only "1" and "2" change the mark
        // string.
        if (findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.isNotEmpty()) {
            habitInsuranceRepeatability = findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.toString()
        }
        //check input data
        if (!checkInputData(habitName, habitCompleteRepeatability, habitInsuranceRepeatability, habitInsuranceNumber))  return
        //statistic
        //'x' - для выполненных, 'r' - для пропущенных
        val statArray = Array(4) {'x'}



        // statArray holds one character per day: index 1 is today, 2 tomorrow and 3 the day after,
        // and index 0 is never changed from 'x'. 'r' marks a scheduled day, and uppercaseChar
        // turns 'x' into 'X' and 'r' into 'R'.
        val habitDate: String
        val dayFlag: Boolean

        //если дата старта -- "Сегодня"
        if (findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked) {

            habitDate = AppConstant.dateFormat.format(calendar.time)

            // Marks which of today, tomorrow and the day after fall on the schedule, counting
            // today as the first scheduled day.
            when (habitCompleteType) { //для установки ближайших к сегодняшнему дню красных краев вариации этой привычки

                'D' -> {
                    statArray[1] = 'r'

                    // Interval "1" marks all three days, "2" marks today and the day after, and
                    // any larger interval marks only today.
                    when (habitCompleteRepeatability) {
                        //если привычка выполняется каждый день
                        "1" -> {
                            statArray[2] = 'r'
                            statArray[3] = 'r'
                        }

                        //если привычка выполняется через день
                        "2" -> {
                            statArray[3] = 'r'
                        }
                    }
                    dayFlag = true
                }


                'W' -> {

                    // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Wednesday gives 4
                    // - 1 = 3, then 3 - 1 = 2; Sunday gives 0, which becomes 6.
                    var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity)[Calendar.DAY_OF_WEEK] - 1
                    dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek-1   //номер дня недели, сегодняшнего (Пн - 0, ... Вс -6)

                    // Only an alternating pattern is longer than 7, and its length is then 14.
                    if (habitCompleteRepeatability.length > 7) {  //чередование

                        val counterDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this@AddHabitActivity))
                        val alternationIndicator = ((counterDate!!.time - DAY_IN_MILLIS*3)/WEEK_IN_MILLIS % 2).toInt() == 0  //четность (0-нечет, 1-чет)
                        // Parity 0 pairs with the row2+row1 order built above, so adding 7 always
                        // points today into the first-row week.
                        if (alternationIndicator) dayOfWeek += 7  //позиция сегодняшнего дня с учетом четности недели
                    }

                    // dayFlag is true only when today's position in the pattern is 'T'.
                    dayFlag = if (habitCompleteRepeatability[dayOfWeek] == 'T') {
                        statArray[1] = 'r'  //установка сегодняшней даты красной
                        true
                    }
                    else false

                    // Steps to tomorrow (i = 2) and the day after (i = 3), wrapping past the end
                    // to index 0. On a 7-character pattern Sunday (6) wraps to Monday (0); on 14
                    // characters, 13 wraps to 0.
                    for (i in 2..3) {
                        if (++dayOfWeek >= habitCompleteRepeatability.length) dayOfWeek = 0
                        if (habitCompleteRepeatability[dayOfWeek] == 'T') statArray[i] = 'r'
                    }
                }

                else -> {  //кроме дней и недель любой другой тип повторения выполнения привычки
                    // 'M' and any other type simply set the flag and leave the marks untouched.
                    dayFlag = true
                }
            }
            // Today's mark is upper-cased whether or not it was scheduled.
            statArray[1] = statArray[1].uppercaseChar()
            // Insurance "2" upper-cases the day after only; "1" upper-cases both tomorrow and the
            // day after.
            statArray[3] = when (habitInsuranceRepeatability) {
                "2" -> statArray[3].uppercaseChar()
                "1" -> {
                    statArray[2] = statArray[2].uppercaseChar()
                    statArray[3].uppercaseChar()
                }
                else -> statArray[3]
            }
        }



        //если дата старта -- "Завтра"
        else if (findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked) {

            // calendar is not used again after this, so moving it one day only changes the saved
            // start date.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            habitDate = AppConstant.dateFormat.format(calendar.time)

            when (habitCompleteType) {

                'D' -> {
                    // Tomorrow is the first scheduled day, so it is always marked. The day after
                    // is marked only for an every-day interval, because interval "2" next falls
                    // three days out.
                    statArray[2] = 'r'

                    when (habitCompleteRepeatability) {
                        "1" -> {
                            statArray[3] = 'r'
                        }
                    }
                }

                'W' -> {

                    // Starts from today's index as in the Today case. The loop's first increment
                    // then lands on tomorrow, so no shift is needed here.
                    var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity)[Calendar.DAY_OF_WEEK] - 1
                    dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek-1

                    if (habitCompleteRepeatability.length > 7) {

                        val counterDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this@AddHabitActivity))
                        val alternationIndicator = ((counterDate!!.time - DAY_IN_MILLIS*3)/WEEK_IN_MILLIS %2).toInt() == 0  //четность (0-нечет, 1-чет)

                        if (alternationIndicator) dayOfWeek += 7
                    }

                    for (i in 2..3) {
                        if (++dayOfWeek >= habitCompleteRepeatability.length) dayOfWeek = 0
                        if (habitCompleteRepeatability[dayOfWeek] == 'T') statArray[i] = 'r'
                    }
                }
            }

            // Tomorrow's mark is always upper-cased, and the day after's only for insurance "1".
            statArray[2] = statArray[2].uppercaseChar()
            statArray[3] = if (habitInsuranceRepeatability == "1" ) statArray[3].uppercaseChar() else statArray[3]

            // Set after the switch because every branch here uses the same value, false.
            dayFlag = false
        }



        //если на кнопке "Дата" написана дата старта
        else if (findViewById<RadioButton>(R.id.StartOnDateRadioButton).isChecked) {

            val checkedDate: String = findViewById<RadioButton>(R.id.StartOnDateRadioButton).text.toString()
            // The date is taken from the last ten characters of the button text written by the
            // date listener.
            habitDate = checkedDate.substring(checkedDate.length-10, checkedDate.length)



            //послезавтра
            if (habitDate == AppConstant.dateFormat.format(AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity).apply { add(Calendar.DAY_OF_MONTH, 2) }.time)) {

                // Only a start exactly two days away reaches into the three-day window. Later
                // dates leave every mark as 'x'.
                when (habitCompleteType) {

                    'D' -> {
                        statArray[3] = 'r'
                    }

                    'W' -> {
                        // For 'W' the day after is reached by adding 2 to today's index.
                        var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this@AddHabitActivity)[Calendar.DAY_OF_WEEK] - 1
                        dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek-1

                        if (habitCompleteRepeatability.length > 7) {

                            val counterDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this@AddHabitActivity))
                            val alternationIndicator = ((counterDate!!.time - DAY_IN_MILLIS*3)/WEEK_IN_MILLIS % 2).toInt() == 0  //четность (0-нечет, 1-чет)

                            if (alternationIndicator) dayOfWeek += 7
                        }

                        dayOfWeek += 2
                        // Only overshoots of 0 or 1 are possible. On 7 characters, Saturday 5 + 2
                        // = 7 becomes 0 (Monday), and Sunday 6 + 2 = 8 becomes 1 (Tuesday).
                        if (dayOfWeek == habitCompleteRepeatability.length + 1)
                            dayOfWeek = 1
                        else if (dayOfWeek == habitCompleteRepeatability.length)
                            dayOfWeek = 0

                        if (habitCompleteRepeatability[dayOfWeek] == 'T') statArray[3] = 'r'
                    }
                }

                // Upper-cased whether the day was marked or not, regardless of the insurance
                // interval.
                statArray[3] = statArray[3].uppercaseChar()

            }
            dayFlag = false
        }



        //ни одна кнопка даты старта не выбрана
        else {
            // Reached only if no start button is checked. The empty date and true flag are then
            // saved as they are.
            habitDate = ""
            dayFlag = true
        }


        // The marks are saved as a four-character string such as "xRrr".
        val statActivityDays = statArray.joinToString("")



        //добавление в БД
        val dataBase = DataBaseHelper(this)
        // A return of -1 counts as failure: the form stays open so the user can try again.
        // habitInsuranceNumber is non-empty here, because checkInputData refuses an empty value.
        if (dataBase.addNewHabit(habitName, habitIcon, habitDescription, habitCompleteType, habitCompleteRepeatability, habitDate, habitInsuranceRepeatability, habitInsuranceNumber.toInt(), dayFlag, statActivityDays) == -1) {
            Toast.makeText(this, applicationContext.getString(R.string.createHabitError), Toast.LENGTH_SHORT).show()
        }

        else {

            //SHOW PROGESS BAR
            findViewById<Button>(R.id.SetHabitButton).visibility = View.GONE
            // The save button is hidden before leaving, so it can't be pressed twice while
            // MainActivity starts.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            Toast.makeText(this, applicationContext.getString(R.string.createHabitSuccess), Toast.LENGTH_SHORT).show()

            // Closes the keyboard only when some view has focus; with no focus, or no input
            // service, nothing happens.
            currentFocus?.let { view ->
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            //RETURN TO MAIN ACTIVITY
            startActivity(Intent(this@AddHabitActivity, MainActivity::class.java))
            // Finishing removes this screen, so Back from MainActivity doesn't return to the
            // filled-in form.
            finish()
        }
    }








/*Проверка заполнения полей ввода*/
    private fun checkInputData(habitName: String, habitCompleteRepeatability: String, habitInsuranceRepeatability: String, habitInsuranceNumber: String) : Boolean {

        // Every check runs even after one fails, so all missing fields are marked red in a single
        // pass.
        var dataCollected = true

        //  DESELECTION
        findViewById<LinearLayout>(R.id.HabitName_LinLay).setBackgroundResource(R.drawable.rectangle_rounded_8)
        // All highlights are reset first, so fields fixed since the last try lose their red. Pages
        // without a view are skipped.
        if (fragmentDaysView.view    != null) fragmentDaysView.setWhiteBackground()
        if (fragmentWeeksView.view   != null) fragmentWeeksView.setWhiteBackground()
        if (fragmentMonthsView.view  != null) fragmentMonthsView.setWhiteBackground()
        findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments)
        findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.rectangle_rounded_8)


        if (habitName == "") {
            findViewById<LinearLayout>(R.id.HabitName_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_red)
            dataCollected = false
        }
        // Empty text, "0" and patterns with no day checked (7 or 14 'F') count as missing. Only
        // the page that is currently open is marked red.
        if (habitCompleteRepeatability == "" || habitCompleteRepeatability == "0" || habitCompleteRepeatability == "FFFFFFF" || habitCompleteRepeatability == "FFFFFFFFFFFFFF") {
            when (findViewById<ViewPager>(R.id.pager_complete).currentItem) {
                0 -> fragmentDaysView.setRedBackground()
                1 -> fragmentWeeksView.setRedBackground()
                2 -> fragmentMonthsView.setRedBackground()
            }
            dataCollected = false
        }
        // Uses the same rejected values as the schedule check, applied to the insurance interval
        // text.
        if (habitInsuranceRepeatability == "" || habitInsuranceRepeatability == "0" || habitInsuranceRepeatability == "FFFFFFF" || habitInsuranceRepeatability == "FFFFFFFFFFFFFF") {
            findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments_red)
            dataCollected = false
        }
        if (habitInsuranceNumber == "") {
            findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_red)
            dataCollected = false
        }

        // One toast covers every failed field.
        if (!dataCollected) {
            Toast.makeText(this@AddHabitActivity, applicationContext.getString(R.string.missingDataError), Toast.LENGTH_SHORT).show()
        }
        return dataCollected
    }








    /**
     * The default Back behaviour finishes this screen; MainActivity is also started, so Back leads
     * to it as a save does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


}
