/*
 * Robolectric tests of creating and editing a habit through its form. Each test fills the form's
 * fields by id, presses save through save(), then reads the stored habit back through
 * TestApp.habit or DataBaseHelper to check what was written and, for saves, which screen was
 * opened next. Edit screens are started with an intent whose extra joins a list position and a
 * mode after '#', and the mode decides which sections are locked. New habits are expected at
 * position 0, since each test adds at most the one habit it reads.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gmail.develop.dolgikh.chainreact.TestApp.addDailyHabit
import com.gmail.develop.dolgikh.chainreact.TestApp.context
import com.gmail.develop.dolgikh.chainreact.TestApp.habit
import com.gmail.develop.dolgikh.chainreact.TestApp.idle
import com.gmail.develop.dolgikh.chainreact.TestApp.returningUser
import com.gmail.develop.dolgikh.chainreact.TestApp.start
import com.gmail.develop.dolgikh.chainreact.TestApp.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddEditHabitTest {

    /**
     * Runs before every test, so each one starts from the same returning-user state.
     */
    @Before
    fun setUp() = returningUser()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * idle() follows the click so work the save posts on the main thread finishes before
     * assertions read the database.
     */
    private fun Activity.save() { findViewById<Button>(R.id.SetHabitButton).performClick(); idle() }
    /**
     * Null when the activity has started nothing, so comparing it with a class name fails the
     * assertion instead of throwing.
     */
    private fun Activity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    /**
     * Fills every required field with valid values, insurance interval 3 and insurance number 2;
     * an empty days string leaves the interval blank so weekly tests choose days on the pager
     * instead.
     */
    private fun fillIn(add: Activity, name: String, days: String) {
        add.type(R.id.HabitNameEditText, name)
        add.type(R.id.HabitIconEditText, "\u2b50")
        add.type(R.id.CompleteDaysRepeatabilityEditText, days)
        add.type(R.id.InsuranceDaysRepeatabilityEditText, "3")
        add.type(R.id.HabitInsuranceNumberEditText, "2")
    }

    @Test
    fun aDailyHabitStartingTodayIsSavedAndDueToday() {
        val add = start(AddHabitActivity::class.java)
        fillIn(add, "Run", "1")
        add.save()
        val run = habit("Run")
        assertEquals("xRrr", run.bottomDaysRowEvents)
        assertTrue(run.todayHabitRelevance)
        assertEquals(today(), run.habitStartDate)
        // The insurance number 2 from fillIn becomes the points left on a new habit.
        assertEquals(2, run.insuranceLeft)
        assertEquals(MainActivity::class.java.name, add.opened())
    }

    @Test
    fun aHabitStartingTomorrowMarksTomorrowInItsRow() {
        val add = start(AddHabitActivity::class.java)
        fillIn(add, "Swim", "2")
        add.findViewById<RadioButton>(R.id.StartTommorowRadioButton).isChecked = true
        add.save()
        assertEquals("xxRx", habit("Swim").bottomDaysRowEvents)
        assertFalse(habit("Swim").todayHabitRelevance)
        assertEquals(today(1), habit("Swim").habitStartDate)
    }

    @Test
    fun aWeeklyHabitWithAlternatingWeeksKeepsBothWeeks() {
        val add = start(AddHabitActivity::class.java)
        fillIn(add, "Gym", "")
        // Page 1 of the completion pager holds the weekday check boxes; idle() lets the pager
        // build that page before its boxes are looked up.
        add.findViewById<ViewPager>(R.id.pager_complete).currentItem = 1
        idle()
        add.findViewById<android.widget.CheckBox>(R.id.MondayCompleteCheckBox1).isChecked = true
        add.findViewById<android.widget.Switch>(R.id.CompleteWeeksAlternationSwitch).isChecked = true
        add.findViewById<android.widget.CheckBox>(R.id.FridayCompleteCheckBox2).isChecked = true
        add.save()
        // Field 4 of the edit data holds the completion pattern, seven characters per week, so two
        // alternating weeks give 14.
        val pattern = DataBaseHelper(context).getEditHabitData(0)[4].toString()
        assertEquals(14, pattern.length)
        // Compared as a set because the test requires both weeks with their one day each, not
        // which half comes first.
        assertEquals(setOf("TFFFFFF", "FFFFTFF"), setOf(pattern.substring(0, 7), pattern.substring(7)))
    }

    @Test
    fun theWeeksPageSurvivesTheScreenBeingRecreated() {
        // Built through a controller so the activity can be recreated, as on a rotation, before
        // the form is used.
        val controller = Robolectric.buildActivity(AddHabitActivity::class.java).setup()
        idle()
        controller.recreate()
        idle()
        val add = controller.get()
        fillIn(add, "Yoga", "")
        add.findViewById<ViewPager>(R.id.pager_complete).currentItem = 1
        idle()
        add.findViewById<android.widget.CheckBox>(R.id.MondayCompleteCheckBox1).isChecked = true
        add.save()
        // Without the alternation switch only one seven-character week is stored.
        assertEquals("TFFFFFF", DataBaseHelper(context).getEditHabitData(0)[4].toString())
    }

    @Test
    fun emptyFieldsTurnRedWithAToastAndNothingIsSaved() {
        val add = start(AddHabitActivity::class.java)
        // An empty name and an insurance interval of 0 are both invalid, while the insurance
        // number 2 stays valid, so its section must keep the normal background.
        fillIn(add, "", "1")
        add.type(R.id.InsuranceDaysRepeatabilityEditText, "0")
        add.save()
        assertEquals(context.getString(R.string.missingDataError), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.bg_basic_activity_item_red, background(add, R.id.HabitName_LinLay))
        assertEquals(R.drawable.bg_fragments_red, background(add, R.id.insuranceLinearLayout))
        assertEquals(R.drawable.rectangle_rounded_8, background(add, R.id.HabitInsuranceNumber_LinLay))
        assertTrue(DataBaseHelper(context).getHabitList().isEmpty())
    }

    /**
     * Reads which drawable resource a section's background was made from, which is how the red
     * error state is told apart.
     */
    private fun background(activity: Activity, id: Int) =
        shadowOf(activity.findViewById<LinearLayout>(id).background as BitmapDrawable).createdFromResId

    /**
     * The extra names position 0 and, after '#', the mode: free, limit or basic in these tests.
     */
    private fun edit(mode: String) = start(EditHabitActivity::class.java,
        Intent(context, EditHabitActivity::class.java).putExtra("EditHabitPosition", "0#$mode"))

    @Test
    fun editingSavesThroughTheDatabaseAndReturnsToTheMainScreen() {
        addDailyHabit("Run")
        val edit = edit("free")
        assertEquals("Run", edit.findViewById<EditText>(R.id.HabitNameEditText).text.toString())
        assertEquals("1", edit.findViewById<EditText>(R.id.CompleteDaysRepeatabilityEditText).text.toString())
        edit.type(R.id.HabitNameEditText, "Jog")
        edit.save()
        // The description set by addDailyHabit is still stored after the rename.
        assertEquals("about Run", DataBaseHelper(context).getInformation(0)[0])
        assertEquals("Jog", DataBaseHelper(context).getHabitList().single().habitName)
        assertEquals(MainActivity::class.java.name, edit.opened())
    }

    @Test
    fun limitAndBasicModesLockTheirSections() {
        addDailyHabit("Run")
        val limit = edit("limit")
        assertEquals(android.view.View.GONE, limit.findViewById<ViewPager>(R.id.pager_complete).visibility)
        assertTrue(limit.findViewById<EditText>(R.id.HabitInsuranceNumberEditText).isEnabled)
        limit.type(R.id.HabitInsuranceNumberEditText, "4")
        limit.save()
        // In limit mode the stored insurance number keeps the old value 2 and the new 4 together
        // in one string.
        assertEquals("2old-new4", habit("Run").habitInsuranceNum)

        val basic = edit("basic")
        // Basic mode locks the insurance and start fields, and saving it leaves the combined
        // insurance value from the limit edit unchanged.
        assertFalse(basic.findViewById<EditText>(R.id.HabitInsuranceNumberEditText).isEnabled)
        assertFalse(basic.findViewById<RadioButton>(R.id.StartTommorowRadioButton).isEnabled)
        basic.type(R.id.HabitNameEditText, "Jog")
        basic.save()
        assertEquals("2old-new4", habit("Jog").habitInsuranceNum)
    }

    @Test
    fun changingTheIntervalOfAStartedHabitWarnsWithReasonsAndResults() {
        addDailyHabit("Run")
        // Recording one completion makes the habit already started, which is what makes an
        // interval change ask for confirmation.
        DataBaseHelper(context).userComplete("Run", 1, today(), today() + "start", false, "xCrr")
        val edit = edit("free")
        edit.type(R.id.CompleteDaysRepeatabilityEditText, "2")
        edit.save()
        val warning = ShadowDialog.getLatestDialog()
        assertNotNull(warning)
        val reasons = warning.findViewById<LinearLayout>(R.id.recyclerReasons)
        assertEquals(context.getString(R.string.reasonMsgFulfillInterval), (reasons.getChildAt(0) as TextView).text.toString())
        assertTrue(warning.findViewById<LinearLayout>(R.id.recyclerResults).childCount > 0)
        // Until Continue is pressed the old interval 1 stays stored; the press writes 2.
        assertEquals("1", DataBaseHelper(context).getEditHabitData(0)[4])
        warning.findViewById<Button>(R.id.buttonContinue).performClick()
        assertEquals("2", DataBaseHelper(context).getEditHabitData(0)[4])
    }
}
