/*
 * Lets the user change an existing habit and saves the change only after working out its effect on
 * the habit's days row. The row is found by the POSITION sent in the "EditHabitPosition" extra in
 * the form position#mode, and the mode "basic", "limit" or "free" decides which settings stay
 * editable. Loading happens in a main-thread coroutine after a loading screen and fills the fields
 * that editHabit later reads. editHabit compares the inputs with the loaded values and builds new
 * cells for today and the next two days. It then saves through EditHabitEditAction at once or
 * first shows a dialog of reasons and results.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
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
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared by every EditHabitActivity in the process. setCompleteFragmentThings inserts its three
 * fragments at indices 0 to 2 on each call, so after a second call the newest three come first
 * with the older three behind them; the adapter only reads indices 0 to 2.
 */
internal val complete_fragments = arrayListOf<Fragment>()

class EditHabitActivity : AppCompatActivity() {
    // True when the habit has any completions or INSURANCE_LEFT differs from the allowance before
    // "old". It decides the Continue labels, whether START_DATE may move, and whether the warning
    // dialog can appear.
    private var habitWasStarted = false
    // Read by EditHabitEditAction as the name that finds the row, even when the user renames the
    // habit.
    internal var oldHabitName = ""
    private var oldHabitDescription = ""
    // START_DATE as loaded. editHabit replaces it with the next start date when the habit has not
    // started, and EditHabitEditAction passes it on for START_DATE.
    internal var habitSetDate = ""
    // COMPLETE_DATE as stored, possibly followed by "start"; its first ten characters are the
    // dd.MM.yyyy date.
    private var lastCompleteDate = ""
    // PREVIOUS_COMPLETE_DATE as stored; the value "habedit" makes editHabit leave out the blocked
    // reason and result.
    private var previCompleteDate = ""
    private var lastInsuranceDate = ""
    // Stored four-cell days row: yesterday, today, tomorrow, day after. editHabit always keeps
    // cell 0, and copies or rebuilds the rest.
    private var oldBottomSheetDaysEventsRow = "xxxx"
    // Set from the part after '#' in the extra. "basic" locks everything except name, icon and
    // description. "limit" hides the schedule and insurance period but keeps the start choice and
    // the allowance. "free" opens all fields.
    private var habitEditMode = "basic"

    private val fragmentDaysView = HabitCompleteDaysFragment()
    private val fragmentWeeksView = HabitCompleteWeeksFragment(this)
    private val fragmentMonthsView = HabitCompleteMonthsFragment()

    private lateinit var adView: AdView
    // Set when the stored insurance period carries onUpgrade's "temp" marker. Outside basic mode
    // the insurance period field is then shown, prefilled and required, and editHabit counts it as
    // an insurance interval change.
    private var v1Extention = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The form and its pager are built after the loading layout, so saved pages would find no
        // pager to show in; the pages are made anew.
        super.onCreate(null)
        setContentView(R.layout.screen_loading)
        // Everything below runs later on the main thread, after onCreate has returned with the
        // loading layout set. Until it runs, the fields above keep their defaults and no listener
        // is attached.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1)
            setContentView(R.layout.activity_add_or_edit_habit)
            adView = findViewById(R.id.AddEditHabitActivityAdBanner)
            val pref: SharedPreferences = getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)
            // Ads load unless disabled. When the non-personalised status is set, which is the
            // default, the request carries the AdMob extra "npa" = "1" asking for non-personalised
            // ads.
            if (!pref.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false)) {
                if (pref.getBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true)) {
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    val adRequest = AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    adView.loadAd(adRequest.build())
                } else {
                    val adRequest = AdRequest.Builder()
                    adView.loadAd(adRequest.build())
                }
            } else {
                adView.visibility = View.GONE
            }
            val note1TV = findViewById<TextView>(R.id.Note1_AddHabit)
            note1TV.visibility = View.GONE

            // The extra must look like position#mode, so "4#free" gives position 4 and mode
            // "free". A missing extra becomes "-1", is reported to Crashlytics, and starts
            // MainActivity.
            var editHabitPos = intent.getStringExtra("EditHabitPosition")
            if (editHabitPos == null) editHabitPos = "-1"
            if (editHabitPos == "-1") {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Edit habit position error"))
                Toast.makeText(applicationContext, applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                startActivity(Intent(applicationContext, MainActivity::class.java))
                finish()
            }
            val editHabitPosition = editHabitPos.substringBefore("#").toInt()
            habitEditMode = editHabitPos.substringAfter('#')
            val dbHelper = DataBaseHelper(applicationContext)
            val editHabitData = dbHelper.getEditHabitData(editHabitPosition)

            val activityTV = findViewById<TextView>(R.id.activityTitleTextView)
            activityTV.text = applicationContext.getString(R.string.EditHabitTitle)

            oldHabitName = editHabitData[0].toString()
            oldHabitDescription = editHabitData[1].toString()
            habitSetDate = editHabitData[10].toString()
            lastCompleteDate = editHabitData[5].toString()
            previCompleteDate = editHabitData[13].toString()
            lastInsuranceDate = editHabitData[7].toString()
            // Indices follow DataBaseHelper.getEditHabitData: 8 is INSURANCE_NUMBER, 12 the
            // completion count and 3 the type, which single() requires to be exactly one
            // character.
            insuranceNumber = editHabitData[8].toString()
            oldBottomSheetDaysEventsRow = editHabitData[11].toString()
            completeCount = editHabitData[12].toString().toInt()
            completeTypeReceived = editHabitData[3].toString().single()
            completeDays = editHabitData[4].toString()
            var insRepText = editHabitData[6].toString()
            // A stored "5temp" loads as "5" with v1Extention raised.
            if (insRepText.contains("temp")) {
                v1Extention = true
                insRepText = insRepText.substringBefore("temp")
            }
            insurRepeatability = insRepText
            insuranceLeft = editHabitData[9].toString().toInt()

            val nameEditText = findViewById<EditText>(R.id.HabitNameEditText)
            nameEditText.setText(oldHabitName)
            val iconEditText = findViewById<EditText>(R.id.HabitIconEditText)
            iconEditText.setText(editHabitData[2].toString())
            val descEditText = findViewById<EditText>(R.id.HabitDescriptionEditText)
            descEditText.setText(oldHabitDescription)
            val insNum = findViewById<EditText>(R.id.HabitInsuranceNumberEditText)
            // The field shows only the allowance after "new": "3old-new5" shows 5, and a plain "3"
            // shows 3.
            insNum.setText(insuranceNumber.substringAfter("new"))

            // Example: INSURANCE_NUMBER "3old-new5" with INSURANCE_LEFT 3 and no completions
            // counts as not started, since the number before "old" is 3; INSURANCE_LEFT 2 would
            // count as started.
            if (completeCount > 0 || (insuranceLeft != insuranceNumber.substringBefore("old").toInt())) habitWasStarted = true
            if (habitWasStarted) {
                val todayBtn = findViewById<RadioButton>(R.id.StartTodayRadioButton)
                todayBtn.text = applicationContext.getString(R.string.ContinueToday)
                val tomorrowBtn = findViewById<RadioButton>(R.id.StartTommorowRadioButton)
                tomorrowBtn.text = applicationContext.getString(R.string.ContinueTomorrow)
                val dateBtn = findViewById<RadioButton>(R.id.StartOnDateRadioButton)
                dateBtn.text = applicationContext.getString(R.string.ContinueSpecificDate)
            }

            // limit and basic both select the stored type's tab and grey out the schedule and
            // insurance-period sections. limit still offers the start choice through
            // setupRadioButton, while basic fixes the start to today and disables the allowance
            // field. Only free builds the pager fragments.
            when (habitEditMode) {
                "limit" -> {
                    if (completeTypeReceived == 'D') {
                        val days = findViewById<TabLayout>(R.id.HabitCompleteTableLayout).getTabAt(0)
                        days?.select()
                    } else {
                        val weeks = findViewById<TabLayout>(R.id.HabitCompleteTableLayout).getTabAt(1)
                        weeks?.select()
                    }
                    findViewById<TextView>(R.id.textView14).setBackgroundResource(R.drawable.rectangle_top_rounded_gray)
                    findViewById<TextView>(R.id.textView14).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setBackgroundResource(R.drawable.rectangle_frag_fulfill_gray)
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setTabTextColors(Color.parseColor("#9e9e9e"), Color.parseColor("#9e9e9e"))
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setSelectedTabIndicatorColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    // The tab layout's touchable children are made unclickable, so the greyed tabs
                    // cannot be switched.
                    for (child in findViewById<TabLayout>(R.id.HabitCompleteTableLayout).touchables) {
                        child.isClickable = false
                    }
                    findViewById<ViewPager>(R.id.pager_complete).visibility = View.GONE
                    findViewById<TextView>(R.id.editForbidNote1).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.textView15).setBackgroundResource(R.drawable.rectangle_frag_insur_gray)
                    findViewById<TextView>(R.id.textView15).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<LinearLayout>(R.id.insuranceLinearLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.editForbidNote2).visibility = View.VISIBLE

                    setupRadioButton()
                }
                "basic" -> {
                    if (completeTypeReceived == 'D') {
                        val days = findViewById<TabLayout>(R.id.HabitCompleteTableLayout).getTabAt(0)
                        days?.select()
                    } else {
                        val weeks = findViewById<TabLayout>(R.id.HabitCompleteTableLayout).getTabAt(1)
                        weeks?.select()
                    }
                    findViewById<TextView>(R.id.textView14).setBackgroundResource(R.drawable.rectangle_top_rounded_gray)
                    findViewById<TextView>(R.id.textView14).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setBackgroundResource(R.drawable.rectangle_frag_fulfill_gray)
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setTabTextColors(Color.parseColor("#9e9e9e"), Color.parseColor("#9e9e9e"))
                    findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setSelectedTabIndicatorColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    for (child in findViewById<TabLayout>(R.id.HabitCompleteTableLayout).touchables) {
                        child.isClickable = false
                    }
                    findViewById<ViewPager>(R.id.pager_complete).visibility = View.GONE
                    findViewById<TextView>(R.id.editForbidNote1).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.editForbidNote1).text = applicationContext.getString(R.string.editRestrictionPlug)

                    findViewById<TextView>(R.id.textView15).setBackgroundResource(R.drawable.rectangle_frag_insur_gray)
                    findViewById<TextView>(R.id.textView15).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<LinearLayout>(R.id.insuranceLinearLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.editForbidNote2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.editForbidNote2).text = applicationContext.getString(R.string.editRestrictionPlug)

                    findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_gray)
                    findViewById<TextView>(R.id.textView4).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<EditText>(R.id.HabitInsuranceNumberEditText).isEnabled = false

                    // In basic mode Today is checked and all start options are disabled, so
                    // editHabit always takes today as the start.
                    if (!v1Extention) findViewById<RadioButton>(R.id.StartTodayRadioButton).text = applicationContext.getString(R.string.ContinueHabit)
                    findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                    findViewById<RadioGroup>(R.id.RadioGroup).setBackgroundResource(R.drawable.bg_basic_activity_item_gray)
                    findViewById<RadioButton>(R.id.StartTodayRadioButton).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<RadioButton>(R.id.StartTommorowRadioButton).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<RadioButton>(R.id.StartOnDateRadioButton).setTextColor(ContextCompat.getColor(applicationContext, R.color.disabledColor))
                    findViewById<RadioButton>(R.id.StartTodayRadioButton).isEnabled = false
                    findViewById<RadioButton>(R.id.StartTommorowRadioButton).isEnabled = false
                    findViewById<RadioButton>(R.id.StartOnDateRadioButton).isEnabled = false

                    findViewById<TextView>(R.id.basicEditPlug).visibility = View.VISIBLE
                }
                "free" -> {
                    setCompleteFragmentThings(completeTypeReceived, completeDays)
                    findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).setText(insurRepeatability)
                    setupRadioButton()
                }
            }

            // For an old-format habit in limit or free mode, the insurance period section is shown
            // again, prefilled and with a note; checkInputData then requires a value in it.
            if (habitEditMode != "basic" && v1Extention) {
                findViewById<LinearLayout>(R.id.insuranceLinearLayout).visibility = View.VISIBLE
                findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).setText("5")
                findViewById<TextView>(R.id.editForbidNote2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.editForbidNote2).text = applicationContext.getString(R.string.v1ExtentionInsurancePeriod)
                findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments_yellow_top)
                findViewById<TextView>(R.id.editForbidNote2).setBackgroundResource(R.drawable.bg_fragments_yellow_bottom)
                findViewById<TextView>(R.id.editForbidNote2).setTextColor(Color.BLACK)
            }
            // Shown when the user's day, shifted back by the new-day hour in AppAssistant, differs
            // from the calendar date; the banner names the date the edit will use.
            if (AppAssistant.currentDateMismatch(this@EditHabitActivity) && habitEditMode != "basic") {
                findViewById<TextView>(R.id.date_discrepancyTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.date_discrepancyTV).text = applicationContext.getString(R.string.date_discrepancy_text, AppAssistant.getUserCurrentDate(this@EditHabitActivity))
            }

            findViewById<Button>(R.id.SetHabitButton).text = applicationContext.getString(R.string.ApplyChanges)
            // Listeners are attached last, once the views they touch exist.
            setButtonsListeners()
        }
    }

    // Preselects the start option from COMPLETE_DATE. A pending "start" date of tomorrow checks
    // Tomorrow. A later pending date checks the date option and labels it "Start dd.MM.yyyy",
    // whose last ten characters editHabit and the option's click handler read back. A pending
    // start of today, or a COMPLETE_DATE without "start", checks Today.
    private fun setupRadioButton() {
        if (lastCompleteDate.contains("start")) {
            if (lastCompleteDate.contains(AppAssistant.getUserCurrentDate(this)).not()) {
                val userCurrentCalendarDate = AppAssistant.getUserCurrentCalendarDate(this)
                val pendingStartDate = lastCompleteDate.substring(0, 10)
                userCurrentCalendarDate.add(Calendar.DATE, 1)
                val tomorrow = AppConstant.dateFormat.format(userCurrentCalendarDate.time)
                if (pendingStartDate == tomorrow) {
                    findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
                } else {
                    val message = applicationContext.getString(R.string.Start) + " " + pendingStartDate
                    findViewById<RadioButton>(R.id.StartOnDateRadioButton).text = message
                    findViewById<RadioButton>(R.id.StartOnDateRadioButton).isChecked = true
                }
            } else {
                if (!v1Extention) findViewById<RadioButton>(R.id.StartTodayRadioButton).text = applicationContext.getString(R.string.ContinueHabit)
                findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
            }
        } else {
            if (!v1Extention) findViewById<RadioButton>(R.id.StartTodayRadioButton).text = applicationContext.getString(R.string.ContinueHabit)
            findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
        }
    }

    // Hands the stored pattern to the fragment of the stored type under "CompleteDaysKey" and
    // opens its page. A type other than 'D' or 'W' opens page 0 with no pattern passed.
    private fun setCompleteFragmentThings(completeType: Char, completeDays: String) {
        val fragmentBundle = Bundle()
        fragmentBundle.putString("CompleteDaysKey", completeDays)
        val pageNum: Int
        when (completeType) {
            'D' -> {
                pageNum = 0
                fragmentDaysView.arguments = fragmentBundle
            }
            'W' -> {
                pageNum = 1
                fragmentWeeksView.arguments = fragmentBundle
            }
            else -> pageNum = 0
        }
        complete_fragments.add(0, fragmentDaysView)
        complete_fragments.add(1, fragmentWeeksView)
        complete_fragments.add(2, fragmentMonthsView)

        // The adapter always reports three pages and reads them from complete_fragments by index.
        val hcAdapter = object : FragmentPagerAdapter(this.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return 3
            }

            override fun getItem(position: Int): Fragment {
                return complete_fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> applicationContext.getString(R.string.Period)
                    1 -> applicationContext.getString(R.string.DaysOfWeek)
                    2 -> applicationContext.getString(R.string.DaysOfMonth)
                    else -> null
                }
            }
        }
        // The tab layout is linked before the adapter is set and follows the pager's adapter
        // changes; currentItem is set only once pages exist.
        findViewById<TabLayout>(R.id.HabitCompleteTableLayout).setupWithViewPager(findViewById(R.id.pager_complete))
        findViewById<ViewPager>(R.id.pager_complete).adapter = hcAdapter
        findViewById<ViewPager>(R.id.pager_complete).currentItem = pageNum
    }

    // 1 is Today, 2 Tomorrow and 3 a chosen date. A cancelled or rejected date choice uses it to
    // re-check Today or Tomorrow; with 3 stored, nothing is re-checked.
    private var checkedRadioButton = 1
    private fun setButtonsListeners() {
        val datePicker = setDatePickerDialog()
        datePicker.setOnCancelListener {
            when (checkedRadioButton) {
                1 -> findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                2 -> findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
            }
        }
        findViewById<RadioButton>(R.id.StartTodayRadioButton).setOnClickListener {
            checkedRadioButton = 1
        }
        findViewById<RadioButton>(R.id.StartTommorowRadioButton).setOnClickListener {
            checkedRadioButton = 2
        }
        findViewById<RadioButton>(R.id.StartOnDateRadioButton).setOnClickListener {
            // If the label already holds a date, the picker opens on it. Of the last ten
            // characters, dd.MM.yyyy, 0-1 are the day, 3-4 the month, less one for Calendar's
            // zero-based months, and 6-9 the year.
            val selectedDate = findViewById<RadioButton>(R.id.StartOnDateRadioButton).text.toString()
            if (selectedDate.contains('.')) {
                val selected = selectedDate.substring(selectedDate.length - 10, selectedDate.length)
                datePicker.updateDate(selected.substring(6).toInt(), selected.substring(3..4).toInt() - 1, selected.substring(0..1).toInt())
            }
            datePicker.show()
        }
        findViewById<Button>(R.id.SetHabitButton).setOnClickListener {
            editHabit()
        }
        // editTextFlag decides what beforeTextChanged does. With the flag up, a deletion (after ==
        // 0) only lowers it, and any other change to a non-empty field lowers it and puts the old
        // text back with the cursor at the end. With the flag down, the call only raises it again,
        // which covers the nested call that setText makes. A change into an empty field, or right
        // after a deletion, goes through.
        var editTextFlag = true
        findViewById<EditText>(R.id.HabitIconEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (editTextFlag && after == 0) {
                    editTextFlag = false
                } else {
                    if (editTextFlag && findViewById<EditText>(R.id.HabitIconEditText).text.length > 0) {
                        editTextFlag = false
                        findViewById<EditText>(R.id.HabitIconEditText).setText(s)
                        findViewById<EditText>(R.id.HabitIconEditText).setSelection(s.length)
                    } else {
                        editTextFlag = true
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }

    // Builds one picker for the activity's lifetime, starting on the user's current date;
    // dateSetCalendar is shared by every pick and keeps its time of day. A pick of today or
    // tomorrow switches to that option with a toast. An earlier day is rejected and the previous
    // option restored. A later day goes into the date option's label as "Start dd.MM.yyyy".
    private fun setDatePickerDialog(): DatePickerDialog {
        val dateSetCalendar = AppAssistant.getUserCurrentCalendarDate(this)
        val date = DatePickerDialog.OnDateSetListener {
            view, year, monthOfYear, dayOfMonth ->
            dateSetCalendar.set(Calendar.YEAR, year)
            dateSetCalendar.set(Calendar.MONTH, monthOfYear)
            dateSetCalendar.set(Calendar.DATE, dayOfMonth)
            var userSelectedDate = AppConstant.dateFormat.format(dateSetCalendar.timeInMillis)
            if (userSelectedDate == AppAssistant.getUserCurrentDate(this)) {
                findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                checkedRadioButton = 1
                Toast.makeText(this, applicationContext.getString(R.string.selectedDateToday), Toast.LENGTH_LONG).show()
            } else if (userSelectedDate == AppConstant.dateFormat.format(AppAssistant.getUserCurrentCalendarDate(this).timeInMillis + DAY_IN_MILLIS)) {
                findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
                checkedRadioButton = 2
                Toast.makeText(this, applicationContext.getString(R.string.selectedDateTomorrow), Toast.LENGTH_LONG).show()
            } else {
                // Today was caught above, so any earlier day fails this test; both times are
                // compared in units of 100 ms.
                if (dateSetCalendar.timeInMillis / 100 <= AppAssistant.getUserCurrentCalendarDate(this).timeInMillis / 100) {
                    Toast.makeText(this, applicationContext.getString(R.string.chooseInvalidDate), Toast.LENGTH_LONG).show()
                    when (checkedRadioButton) {
                        1 -> findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked = true
                        2 -> findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
                    }
                } else {
                    userSelectedDate = applicationContext.getString(R.string.Start) + " " + AppConstant.dateFormat.format(dateSetCalendar.time)
                    findViewById<RadioButton>(R.id.StartOnDateRadioButton).text = userSelectedDate
                    checkedRadioButton = 3
                }
            }
        }
        return DatePickerDialog(
                this, date,
                dateSetCalendar.get(Calendar.YEAR),
                dateSetCalendar.get(Calendar.MONTH),
                dateSetCalendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    // Read by EditHabitEditAction; in free mode editHabit resets it to the typed allowance before
    // saving.
    internal var insuranceLeft = 0
    private var completeCount = 0
    private var completeTypeReceived = 'N'
    private var completeDays = ""
    private var insurRepeatability = ""
    private var insuranceNumber = ""

    // Returns [type, pattern] from the visible page. "D" comes with the typed period, or "0" when
    // the field is empty. "W" comes with a 7-letter T/F pattern from Monday to Sunday, or a
    // 14-letter one when weeks alternate. "M" comes with "0" and a toast. An unknown page gives
    // ["Z", "0"].
    private fun getCompleteRepeatability(): Array<String> {
        var completeRepeatability = arrayOf("Z", "0")
        val weekDay: Int
        var week1 = ""
        var week2 = ""
        var week: String
        when (findViewById<ViewPager>(R.id.pager_complete).currentItem) {
            0 -> {
                if (findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText).text.length > 0) completeRepeatability[1] = findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText).text.toString()
                completeRepeatability[0] = "D"
            }
            1 -> {
                week = ""
                val todayDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this))!!
                // parity of the current week, decides which of the two alternating weeks comes first
                weekDay = (((todayDate.time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt()
                week += if (findViewById<CheckBox>(R.id.MondayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.FridayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox1).isChecked) "T" else "F"
                week += if (findViewById<CheckBox>(R.id.SundayCompleteCheckBox1).isChecked) "T" else "F"
                week1 = week
                if (findViewById<Switch>(R.id.CompleteWeeksAlternationSwitch).isChecked) {
                    week = ""
                    week += if (findViewById<CheckBox>(R.id.MondayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.TuesdayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.WednesdayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.ThursdayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.FridayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.SaturdayCompleteCheckBox2).isChecked) "T" else "F"
                    week += if (findViewById<CheckBox>(R.id.SundayCompleteCheckBox2).isChecked) "T" else "F"
                    week2 = week
                    // For an even week the second row of boxes is stored first. Code that adds 7
                    // on even weeks, like checkHabits, therefore reads the first row of boxes for
                    // the week of saving.
                    if (weekDay == 0) {
                        week = week2 + week1
                    } else {
                        week = week1 + week2
                    }
                    completeRepeatability[1] = week
                } else {
                    completeRepeatability[1] = week1
                }
                completeRepeatability[0] = "W"
            }
            2 -> {
                Toast.makeText(this, applicationContext.getString(R.string.monthlyRepetitionNote), Toast.LENGTH_LONG).show()
                completeRepeatability[0] = "M"
            }
        }
        return completeRepeatability
    }

    // Collects the inputs, validates them, works out which settings changed and rebuilds the days
    // row. It then saves at once or through the warning dialog.
    private fun editHabit() {
        val habitName = findViewById<EditText>(R.id.HabitNameEditText).text.toString()
        val habitIcon = findViewById<EditText>(R.id.HabitIconEditText).text.toString()
        val habitDescription = findViewById<EditText>(R.id.HabitDescriptionEditText).text.toString()
        var habitCompleteRepeatability = ""
        var habitInsuranceRepeatability = ""
        var habitInsuranceNumber = findViewById<EditText>(R.id.HabitInsuranceNumberEditText).text.toString()
        // Defaults to the stored COMPLETE_DATE's date; each start option below overrides it when
        // new cells are computed.
        var nextHabitStart = lastCompleteDate.substring(0, 10)

        var receivedCompleteType = 'N'
        var changed = false
        var keepCharacters = true
        val changesDetail = EditHabitChangeFlag()

        if (habitEditMode == "free") {
            val completeRepeatability = getCompleteRepeatability()
            receivedCompleteType = completeRepeatability[0].single()
            habitCompleteRepeatability = completeRepeatability[1]
            // In free mode the remaining insurance is reset to the typed allowance.
            if (habitInsuranceNumber != "") insuranceLeft = habitInsuranceNumber.toInt()
            if (findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.length > 0) habitInsuranceRepeatability = findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.toString()
        } else {
            receivedCompleteType = completeTypeReceived
            habitCompleteRepeatability = completeDays
            habitInsuranceRepeatability = insurRepeatability
            if (v1Extention) habitInsuranceRepeatability = if (findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.length > 0) findViewById<EditText>(R.id.InsuranceDaysRepeatabilityEditText).text.toString() else ""
        }

        if (!checkInputData(habitName, habitCompleteRepeatability, habitInsuranceRepeatability, habitInsuranceNumber)) return

        // Yesterday's cell is always kept; the other three start as 'x'.
        val bottomSheetDaysEventsRow: Array<Char?> = arrayOf(oldBottomSheetDaysEventsRow[0], 'x', 'x', 'x')
        changesDetail.fulfillInterval = completeDays != habitCompleteRepeatability
        changesDetail.insuranceInterval = if (insurRepeatability != habitInsuranceRepeatability || v1Extention) true else false
        // Compared with the part after "new", the same value the field was filled with.
        changesDetail.insuranceAmount = if (habitInsuranceNumber != insuranceNumber.substringAfter("new")) true else false
        val todayDate = AppAssistant.getUserCurrentCalendarDate(this)
        // Decides whether the start moves. Today counts as a move for an old-format habit or for
        // one pending a start on another day. Tomorrow and a chosen date count as a move when they
        // differ from the stored date.
        changesDetail.nextHabitStart = if (findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked) {
            if (v1Extention || (lastCompleteDate.contains("start") && lastCompleteDate.contains(AppAssistant.getUserCurrentDate(this)).not())) true else false
        } else if (findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked) {
            todayDate.add(Calendar.DATE, 1)
            (AppConstant.dateFormat.format(todayDate.time) != lastCompleteDate.substring(0, 10))
        } else {
            val selectedDate = findViewById<RadioButton>(R.id.StartOnDateRadioButton).text.toString()
            (selectedDate.substring(selectedDate.length - 10, selectedDate.length) != lastCompleteDate.substring(0, 10))
        }
        // changed reaches DataBaseHelper.editHabit as blockHabitFlag and writes "habedit" to
        // PREVIOUS_COMPLETE_DATE. In limit mode an allowance change alone does not set it.
        changed = ((changesDetail.insuranceAmount && habitEditMode != "limit") || changesDetail.nextHabitStart)

        var habitWillBeRelevant = false
        val completedToday = if (oldBottomSheetDaysEventsRow[1] == 'X' || oldBottomSheetDaysEventsRow[1] == 'x') true else false

        // Always true in basic mode, in limit mode only when the stored today cell is 'X' or 'x',
        // and never in free mode.
        val habitWillBeBlocked = if (habitEditMode == "basic") true else if (habitEditMode == "limit") completedToday else false
        // Reduces to: no old-format marker, no start move, and either the habit will be blocked or
        // it has started with neither interval changed and no pending "start". Then the stored
        // cells 1 to 3 are kept and keepCharacters turns false; otherwise new cells are computed
        // for the chosen start.
        val insuranceCharacterReseting = if (v1Extention || changesDetail.nextHabitStart || ((habitWillBeBlocked || (habitWasStarted && changesDetail.fulfillInterval.not() && changesDetail.insuranceInterval.not() && !lastCompleteDate.contains("start")))).not()) false else true

        if (insuranceCharacterReseting) {
            keepCharacters = false
            // keepCharacters is false exactly when the old cells are copied unchanged. It is
            // passed on to EditHabitEditAction as is.
            bottomSheetDaysEventsRow[1] = oldBottomSheetDaysEventsRow[1]
            bottomSheetDaysEventsRow[2] = oldBottomSheetDaysEventsRow[2]
            bottomSheetDaysEventsRow[3] = oldBottomSheetDaysEventsRow[3]
        } else {
            val todayDate = AppAssistant.getUserCurrentCalendarDate(this)

            // Today start for a daily habit: period "1" makes tomorrow and the day after due, and
            // "2" only the day after, while "0" or a period of 3 or more adds nothing beyond
            // today. Example: period "2" with a stored 'X' today gives [yesterday, 'r', 'x', 'r'].
            if (findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked) {
                nextHabitStart = AppConstant.dateFormat.format(todayDate.time)
                when (receivedCompleteType) {
                    'D' -> {
                        if (!completedToday) {
                            bottomSheetDaysEventsRow[1] = oldBottomSheetDaysEventsRow[1]
                        } else {
                            bottomSheetDaysEventsRow[1] = 'r'
                            habitWillBeRelevant = true
                        }
                        when (habitCompleteRepeatability) {
                            "0" -> {}
                            "1" -> {
                                bottomSheetDaysEventsRow[2] = 'r'
                                bottomSheetDaysEventsRow[3] = 'r'
                            }
                            "2" -> bottomSheetDaysEventsRow[3] = 'r'
                        }
                    }
                    'W' -> {
                        var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this).get(Calendar.DAY_OF_WEEK) - 1
                        var dayNum: Int
                        // Weekday index with Monday as 0; a 14-letter pattern adds 7 on an even
                        // week, matching the order getCompleteRepeatability stored.
                        dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek - 1
                        dayNum = dayOfWeek

                        if (habitCompleteRepeatability.length > 7) {
                            val todayDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this))!!
                            dayNum += if ((((todayDate.time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt() == 0) 7 else 0
                        }
                        if (!completedToday) {
                            bottomSheetDaysEventsRow[1] = oldBottomSheetDaysEventsRow[1]
                        } else {
                            // With a stored 'X' or 'x' today, today becomes due only if the
                            // pattern has 'T' for today; otherwise its cell stays 'x'.
                            if (habitCompleteRepeatability[dayNum] == 'T') {
                                bottomSheetDaysEventsRow[1] = 'r'
                                habitWillBeRelevant = true
                            }
                        }
                        for (i in 2..3) {
                            dayNum++
                            if (dayNum >= habitCompleteRepeatability.length) dayNum = 0
                            if (habitCompleteRepeatability[dayNum] == 'T') bottomSheetDaysEventsRow[i] = 'r'
                        }
                    }
                }

                // Insurance period "1" turns tomorrow and the day after uppercase, and "2" only
                // the day after; other periods leave the case alone.
                when (habitInsuranceRepeatability) {
                    "1" -> {
                        bottomSheetDaysEventsRow[2] = bottomSheetDaysEventsRow[2]!!.uppercaseChar()
                        bottomSheetDaysEventsRow[3] = bottomSheetDaysEventsRow[3]!!.uppercaseChar()
                    }
                    "2" -> {
                        bottomSheetDaysEventsRow[3] = bottomSheetDaysEventsRow[3]!!.uppercaseChar()
                    }
                }

            } else if (findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked) {
                // Tomorrow start: today's cell is copied only for a started habit and otherwise
                // stays 'x'. Tomorrow is due for a daily habit, and the day after as well when the
                // period is "1".
                todayDate.add(Calendar.DATE, 1)
                nextHabitStart = AppConstant.dateFormat.format(todayDate.time)
                if (habitWasStarted) {
                    bottomSheetDaysEventsRow[1] = oldBottomSheetDaysEventsRow[1]
                }
                when (receivedCompleteType) {
                    'D' -> {
                        bottomSheetDaysEventsRow[2] = 'r'
                        if (habitCompleteRepeatability == "1") bottomSheetDaysEventsRow[3] = 'r'
                    }
                    'W' -> {
                        var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this).get(Calendar.DAY_OF_WEEK) - 1
                        var dayNum: Int
                        dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek - 1
                        dayNum = dayOfWeek

                        if (habitCompleteRepeatability.length > 7) {
                            val todayDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this))!!
                            dayNum += if ((((todayDate.time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt() == 0) 7 else 0
                        }
                        for (i in 2..3) {
                            dayNum++
                            if (dayNum >= habitCompleteRepeatability.length) dayNum = 0
                            if (habitCompleteRepeatability[dayNum] == 'T') bottomSheetDaysEventsRow[i] = 'r'
                        }
                    }
                }
                // Only the day-after cell turns uppercase here, for insurance period "1".
                when (habitInsuranceRepeatability) {
                    "1" -> bottomSheetDaysEventsRow[3] = bottomSheetDaysEventsRow[3]!!.uppercaseChar()
                }

            } else if (findViewById<RadioButton>(R.id.StartOnDateRadioButton).isChecked) {
                // Date start: only a date exactly two days ahead can mark a cell, the day-after
                // one; later dates leave cells 2 and 3 as 'x'.
                val selectedDate = findViewById<RadioButton>(R.id.StartOnDateRadioButton).text.toString()
                nextHabitStart = selectedDate.substring(selectedDate.length - 10, selectedDate.length)
                if (habitWasStarted) {
                    bottomSheetDaysEventsRow[1] = oldBottomSheetDaysEventsRow[1]
                }
                var selectedNextDate = AppAssistant.getUserCurrentCalendarDate(this)
                selectedNextDate.add(Calendar.DATE, 2)

                when (AppConstant.dateFormat.format(selectedNextDate.time)) {
                    nextHabitStart -> {
                        when (receivedCompleteType) {
                            'D' -> {
                                bottomSheetDaysEventsRow[3] = 'r'
                            }
                            'W' -> {
                                var dayOfWeek = AppAssistant.getUserCurrentCalendarDate(this).get(Calendar.DAY_OF_WEEK) - 1
                                var dayNum: Int
                                dayOfWeek = if (dayOfWeek == 0) 6 else dayOfWeek - 1
                                dayNum = dayOfWeek

                                if (habitCompleteRepeatability.length > 7) {
                                    val todayDate = AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(this))!!
                                    dayNum += if ((((todayDate.time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt() == 0) 7 else 0
                                }

                                // Today's index plus two, wrapped by hand. In a 7-letter pattern
                                // Saturday 5 gives 7 = length, so Monday 0; Sunday 6 gives 8 =
                                // length + 1, so Tuesday 1.
                                when (dayNum + 2) {
                                    (habitCompleteRepeatability.length + 1) -> dayNum = 1
                                    (habitCompleteRepeatability.length)     -> dayNum = 0
                                    else -> dayNum += 2
                                }

                                if (habitCompleteRepeatability[dayNum] == 'T') {
                                    bottomSheetDaysEventsRow[3] = 'r'
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is the allowance string handed to the database. basic keeps the stored string.
        // limit keeps the part before "old" and appends "old-new" and the typed number. free
        // stores the typed number. Example: stored "3old-new4" with 5 typed in limit mode gives
        // "3old-new5", and checkHabits applies the 5 on the next restore day.
        when (habitEditMode) {
            "basic" -> habitInsuranceNumber = insuranceNumber
            "limit" -> habitInsuranceNumber = insuranceNumber.substringBefore("old") + "old-new" + habitInsuranceNumber
            "free" -> {}
        }
        // A habit that has not started gets its START_DATE moved to the new start date.
        if (!habitWasStarted) habitSetDate = nextHabitStart
        // keepCharacters becomes EditHabitEditAction's rearrangeSequence, and changed becomes its
        // blockHabitFlag.
        val editAction = EditHabitEditAction(this, habitName, habitIcon, habitDescription, receivedCompleteType, habitCompleteRepeatability, habitInsuranceRepeatability, habitInsuranceNumber, nextHabitStart, bottomSheetDaysEventsRow, keepCharacters, changed)
        // The dialog is considered only for a started habit with some change; otherwise the edit
        // is saved at once below.
        if (changesDetail.areReasons() && habitWasStarted) {
            val dialogView = View.inflate(this, R.layout.dialog_edit_habit_warning, null)
            val alertDialog = AlertDialog.Builder(this).setView(dialogView)
            val buttonContinue: Button = dialogView.findViewById(R.id.buttonContinue)
            buttonContinue.setOnClickListener(EditHabitEditClickListener(editAction))
            // Collects the results to list; the dialog opens only if at least one is set.
            val flag = EditHabitResult()
            val scale = resources.displayMetrics.density
            val blockLP = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            fun newBlock(text: String) {
                val layout = TextView(this)
                layout.setBackgroundResource(R.drawable.rectangle_rounded_10)
                layout.setTextSize(14f)
                layout.setTextColor(Color.BLACK)
                layout.text = text
                val pad: Int = (5 * scale).toInt()
                layout.setPadding(pad, pad, pad, pad)
                dialogView.findViewById<LinearLayout>(R.id.recyclerReasons).addView(layout, blockLP)
            }
            // Each change kind checks the same four conditions and adds its reason block once if
            // any of them holds. The conditions are today's cell C/c/F/f with no earlier "habedit"
            // (blocked), a daily period above 1 (new completion counting), an insurance period
            // above 1 (new insurance counting), and a today made relevant. Both toInt calls need
            // numeric text; the daily one runs only for type 'D'.
            if (changesDetail.fulfillInterval) {
                var flagOnce = false
                if (bottomSheetDaysEventsRow[1] in arrayOf<Char>('C', 'c', 'F', 'f') && previCompleteDate != "habedit") {
                    flag.habitWillBeBlocked = true
                    flagOnce = true
                }
                if (receivedCompleteType == 'D' && habitCompleteRepeatability.toInt() > 1) {
                    flag.newFulfillCounting = true
                    flagOnce = true
                }
                if (habitInsuranceRepeatability.toInt() > 1) {
                    flag.newInsuranceCounting = true
                    flagOnce = true
                }
                if (habitWillBeRelevant) {
                    flag.habitWillBeRelevant = true
                    flagOnce = true
                }
                if (flagOnce) newBlock(getString(R.string.reasonMsgFulfillInterval))
            }
            if (changesDetail.insuranceInterval) {
                var flagOnce = false
                if (bottomSheetDaysEventsRow[1] in arrayOf<Char>('C', 'c', 'F', 'f') && previCompleteDate != "habedit") {
                    flag.habitWillBeBlocked = true
                    flagOnce = true
                }
                if (receivedCompleteType == 'D' && habitCompleteRepeatability.toInt() > 1) {
                    flag.newFulfillCounting = true
                    flagOnce = true
                }
                if (habitInsuranceRepeatability.toInt() > 1) {
                    flag.newInsuranceCounting = true
                    flagOnce = true
                }
                if (habitWillBeRelevant) {
                    flag.habitWillBeRelevant = true
                    flagOnce = true
                }
                if (flagOnce) newBlock(getString(R.string.reasonMsgInsuranceInterval))
            }
            if (changesDetail.nextHabitStart) {
                var flagOnce = false
                if (bottomSheetDaysEventsRow[1] in arrayOf<Char>('C', 'c', 'F', 'f') && previCompleteDate != "habedit") {
                    flag.habitWillBeBlocked = true
                    flagOnce = true
                }
                if (receivedCompleteType == 'D' && habitCompleteRepeatability.toInt() > 1) {
                    flag.newFulfillCounting = true
                    flagOnce = true
                }
                if (habitInsuranceRepeatability.toInt() > 1) {
                    flag.newInsuranceCounting = true
                    flagOnce = true
                }
                if (habitWillBeRelevant) {
                    flag.habitWillBeRelevant = true
                    flagOnce = true
                }
                if (flagOnce) {
                    val start = when {
                        findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked -> getString(R.string.Today)
                        findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked -> getString(R.string.Tomorrow)
                        else -> nextHabitStart
                    }
                    newBlock(getString(R.string.reasonMsgNextHabitStart, start))
                }
            }
            // An allowance change alone adds a blocked result only outside limit mode.
            if (changesDetail.insuranceAmount && bottomSheetDaysEventsRow[1] in arrayOf<Char>('C', 'c', 'F', 'f') && habitEditMode != "limit" && previCompleteDate != "habedit") {
                newBlock(getString(R.string.reasonMsgInsuranceAmount))
                flag.habitWillBeBlocked = true
            }

            fun newBlock2(text: String, background: Int?) {
                val layout = TextView(this)
                if (background == null) {
                    layout.setBackgroundResource(R.drawable.rectangle_rounded_10)
                } else {
                    layout.setBackgroundResource(background)
                }
                layout.setTextSize(14f)
                layout.setTextColor(Color.BLACK)
                layout.text = text
                val pad: Int = (5 * scale).toInt()
                layout.setPadding(pad, pad, pad, pad)
                dialogView.findViewById<LinearLayout>(R.id.recyclerResults).addView(layout, blockLP)
            }

            if (flag.habitWillBeRelevant) {
                val customView = CheckBox(this)
                customView.setBackgroundResource(R.drawable.indicator_yellow)
                customView.text = getString(R.string.resultMsgHabitWillBeRelevant)
                val pad: Int = (5 * scale).toInt()
                customView.setPadding(pad, pad, pad, pad)
                dialogView.findViewById<LinearLayout>(R.id.recyclerResults).addView(customView, blockLP)
                // This replaces the EditHabitEditClickListener set earlier, so with the relevance
                // checkbox shown, Continue goes through EditHabitRelevantClickListener.
                dialogView.findViewById<Button>(R.id.buttonContinue).setOnClickListener(EditHabitRelevantClickListener(this, customView, editAction, this))
            }

            if (flag.newFulfillCounting) {
                val text = getString(R.string.resultMsgNewFulfillCounting, when {
                    findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked -> getString(R.string.Today)
                    findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked -> getString(R.string.Tomorrow)
                    else -> nextHabitStart
                })
                newBlock2(text, null)
            }

            if (flag.newInsuranceCounting) {
                val text = getString(R.string.resultMsgNewInsuranceCounting, when {
                    findViewById<RadioButton>(R.id.StartTodayRadioButton).isChecked -> getString(R.string.Today)
                    findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked -> getString(R.string.Tomorrow)
                    else -> nextHabitStart
                })
                newBlock2(text, null)
            }

            // C or c in today's cell picks the ...Comp message, and F or f the ...Fail one.
            if (flag.habitWillBeBlocked) {
                when (bottomSheetDaysEventsRow[1]) {
                    'C' -> newBlock2(getString(R.string.resultMsgHabitWillBeBlockedComp), R.drawable.indicator_yellow)
                    'F' -> newBlock2(getString(R.string.resultMsgHabitWillBeBlockedFail), R.drawable.indicator_yellow)
                    'c' -> newBlock2(getString(R.string.resultMsgHabitWillBeBlockedComp), R.drawable.indicator_yellow)
                    'f' -> newBlock2(getString(R.string.resultMsgHabitWillBeBlockedFail), R.drawable.indicator_yellow)
                }
            }
            // In the dialog, Continue saves and Back only cancels. With reasons but no results,
            // the dialog is skipped and the edit is saved below.
            if (flag.areResult()) {
                val dialog = alertDialog.show()
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogView.findViewById<Button>(R.id.buttonBack).setOnClickListener(EditHabitCancelClickListener(dialog))
                return
            }
        }
        editAction()
    }

    // First restores the normal backgrounds, then paints each invalid field red and returns false
    // after one toast. Schedule and insurance period are checked only in free mode; the period is
    // also checked for old-format habits outside basic. The allowance must be non-empty outside
    // basic. A 7- or 14-letter pattern with no 'T' counts as empty.
    private fun checkInputData(habitName: String, habitCompleteRepeatability: String, habitInsuranceRepeatability: String, habitInsuranceNumber: String): Boolean {
        var valid = true
        findViewById<LinearLayout>(R.id.HabitName_LinLay).setBackgroundResource(R.drawable.rectangle_rounded_8)
        // A fragment's view exists only after its page has been created, so unvisited pages are
        // skipped.
        if (fragmentDaysView.view != null) fragmentDaysView.setWhiteBackground()
        if (fragmentWeeksView.view != null) fragmentWeeksView.setWhiteBackground()
        if (fragmentMonthsView.view != null) fragmentMonthsView.setWhiteBackground()
        findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments)

        if (habitEditMode == "basic") {
            findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_gray)
        } else {
            findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.rectangle_rounded_8)
        }
        if (habitName == "") {
            findViewById<LinearLayout>(R.id.HabitName_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_red)
            valid = false
        }

        if (habitEditMode == "free") {
            if (habitCompleteRepeatability == "" ||
                habitCompleteRepeatability == "0" ||
                habitCompleteRepeatability == "FFFFFFF" ||
                habitCompleteRepeatability == "FFFFFFFFFFFFFF") {
                when (findViewById<ViewPager>(R.id.pager_complete).getCurrentItem()) {
                    0 -> fragmentDaysView.setRedBackground()
                    1 -> fragmentWeeksView.setRedBackground()
                    2 -> fragmentMonthsView.setRedBackground()
                }
                valid = false
            }
            if (habitInsuranceRepeatability == "" || habitInsuranceRepeatability == "0") {
                findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments_red)
                valid = false
            }
        }

        if (habitEditMode != "basic" && v1Extention) {
            if (habitInsuranceRepeatability == "" || habitInsuranceRepeatability == "0") {
                findViewById<LinearLayout>(R.id.insuranceLinearLayout).setBackgroundResource(R.drawable.bg_fragments_red)
                valid = false
            }
        }
        if (habitEditMode != "basic" && habitInsuranceNumber == "") {
            findViewById<LinearLayout>(R.id.HabitInsuranceNumber_LinLay).setBackgroundResource(R.drawable.bg_basic_activity_item_red)
            valid = false
        }

        if (valid == false) Toast.makeText(this, applicationContext.getString(R.string.missingDataError), Toast.LENGTH_SHORT).show()
        return valid
    }

    // After the default back handling, MainActivity is started explicitly and this activity
    // finishes.
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
