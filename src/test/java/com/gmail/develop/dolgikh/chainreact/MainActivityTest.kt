/*
 * Robolectric tests of the main screen: the ring showing the selected habit, the side and bottom
 * panels, tap and hold on the ring, reordering and swiping in the bottom panel, the new-day checks
 * and the advertisement entry. Tests seed habits through TestApp or DataBaseHelper before starting
 * the activity, act on views or dialogs, then check both the screen and the stored habit. Unless
 * the advertisement is marked viewed, the panels list one advertisement entry after the habits, so
 * the index just past the last habit reaches it.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.gmail.develop.dolgikh.chainreact.TestApp.addDailyHabit
import com.gmail.develop.dolgikh.chainreact.TestApp.context
import com.gmail.develop.dolgikh.chainreact.TestApp.habit
import com.gmail.develop.dolgikh.chainreact.TestApp.idle
import com.gmail.develop.dolgikh.chainreact.TestApp.returningUser
import com.gmail.develop.dolgikh.chainreact.TestApp.start
import com.gmail.develop.dolgikh.chainreact.TestApp.storage
import com.gmail.develop.dolgikh.chainreact.TestApp.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = returningUser()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.counterColor() = findViewById<TextView>(R.id.completeCounterTextView).currentTextColor
    private fun color(id: Int) = ContextCompat.getColor(context, id)
    private fun MainActivity.panel(id: Int) = findViewById<RecyclerView>(id)
    private fun MainActivity.ring() = findViewById<View>(R.id.mainRing)
    /**
     * Always the most recently shown dialog, so one opened by another's button replaces the
     * earlier one here.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * idle() lets the click's posted work finish before the test reads state.
     */
    private fun Dialog.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    @Test
    fun startShowsTheFirstDueHabitOnTheRingAndAllInThePanels() {
        addDailyHabit("Run")
        addDailyHabit("Read")
        val main = start(MainActivity::class.java)
        assertEquals("Run", main.text(R.id.headHabitNameTextView))
        assertEquals("0", main.text(R.id.completeCounterTextView))
        assertEquals("2", main.text(R.id.headInsuranceNumTextView))
        // The counter keeps the plain font colour while today is not completed.
        assertEquals(color(R.color.light_font), main.counterColor())
        // two habits and the advertisement entry
        assertEquals(3, main.panel(R.id.bottomPanelRecyclerView).adapter!!.itemCount)
        assertEquals(3, main.panel(R.id.sidePanelRecyclerView).adapter!!.itemCount)
        main.findViewById<Button>(R.id.addHabitButton).performClick()
        assertEquals(AddHabitActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyListShowsAnEmptyRing() {
        // Marking the advertisement viewed removes its entry, so the list is truly empty.
        storage.edit().putBoolean(AppConstant.APP_CHECKER_ADVERTISEMENT_VIEWED, true).apply()
        val main = start(MainActivity::class.java)
        assertEquals(context.getString(R.string.noHabits), main.text(R.id.headHabitNameTextView))
        assertEquals(0, main.panel(R.id.bottomPanelRecyclerView).adapter!!.itemCount)
        // Tapping with no habit must leave the counter at 0 and not throw.
        main.ring().performClick()
        assertEquals("0", main.text(R.id.completeCounterTextView))
    }

    @Test
    fun tappingTheRingCompletesTodayAndHoldingItUndoesSpendsAndRestores() {
        addDailyHabit("Run")
        val main = start(MainActivity::class.java)
        // A tap completes today: count 1, completion date today, and the second character of the
        // row becomes 'C'.
        main.ring().performClick()
        assertEquals("1", main.text(R.id.completeCounterTextView))
        assertEquals(color(R.color.green_transparent_color), main.counterColor())
        assertEquals(1, habit("Run").habitCount)
        assertEquals(today(), habit("Run").completeDate)
        assertEquals('C', habit("Run").bottomDaysRowEvents[1])

        // Holding now undoes today's completion rather than spending insurance, because the habit
        // was completed.
        main.ring().performLongClick()
        assertEquals("0", main.text(R.id.completeCounterTextView))
        assertEquals(color(R.color.light_font), main.counterColor())
        assertEquals(0, habit("Run").habitCount)

        // With today open again, holding spends one insurance point: 2 becomes 1, the completion
        // date gets the "insurance" suffix and the counter turns red.
        main.ring().performLongClick()
        assertEquals("1", main.text(R.id.headInsuranceNumTextView))
        assertEquals(color(R.color.red_transparent_color), main.counterColor())
        assertEquals(1, habit("Run").insuranceLeft)
        assertEquals(today() + "insurance", habit("Run").completeDate)

        // Holding once more gives the point back, restoring 2 and the plain colour; each hold acts
        // on the state the previous one left.
        main.ring().performLongClick()
        assertEquals("2", main.text(R.id.headInsuranceNumTextView))
        assertEquals(2, habit("Run").insuranceLeft)
        assertEquals(color(R.color.light_font), main.counterColor())
    }

    @Test
    fun theSeventhCompletionAsksForARating() {
        addDailyHabit("Run")
        // Six completions up to yesterday, so today's tap makes the seventh.
        DataBaseHelper(context).userComplete("Run", 6, today(-1), "", true, "xRrr")
        val main = start(MainActivity::class.java)
        main.ring().performClick()
        assertEquals(context.getString(R.string.completes7RateApp),
            dialog().findViewById<TextView>(R.id.rateAppDialogTextView).text.toString())
    }

    @Test
    fun holdingADueHabitWithoutInsuranceOffersToDeactivateIt() {
        // With no insurance points a hold cannot spend one and instead offers to switch the habit
        // off.
        addDailyHabit("Run", insurance = 0)
        val main = start(MainActivity::class.java)
        main.ring().performLongClick()
        dialog().click(R.id.positiveButton)
        assertFalse(habit("Run").habitActiveState)
        assertFalse(dialog().isShowing)
        assertEquals(color(R.color.secondary_text_color_tr), main.counterColor())
    }

    @Test
    fun aHabitIsSelectedFromTheSideOrBottomPanel() {
        addDailyHabit("Run")
        addDailyHabit("Read")
        val main = start(MainActivity::class.java)
        // Side panel position 1 is the second habit, Read; the bottom panel's position 0 selects
        // Run again.
        main.panel(R.id.sidePanelRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Read", main.text(R.id.headHabitNameTextView))
        main.panel(R.id.bottomPanelRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Run", main.text(R.id.headHabitNameTextView))
    }

    /**
     * The ItemTouchHelper is found among the panel's item decorations and its private mCallback
     * read by reflection, since the helper offers no getter; first throws when no helper is
     * attached.
     */
    private fun MainActivity.touchCallback(): ItemTouchHelper.Callback {
        val bottomPanel = panel(R.id.bottomPanelRecyclerView)
        val helper = (0 until bottomPanel.itemDecorationCount).map { bottomPanel.getItemDecorationAt(it) }
            .first { it is ItemTouchHelper }
        val field = ItemTouchHelper::class.java.getDeclaredField("mCallback")
        field.isAccessible = true
        return field.get(helper) as ItemTouchHelper.Callback
    }

    /**
     * The taller screen lets the bottom panel lay out all three holders, which the test fetches
     * with !!.
     */
    @Test
    @Config(qualifiers = "h900dp")
    fun draggingAHabitSavesTheNewOrderButNeverDropsOnTheAdvertisement() {
        addDailyHabit("Run")
        addDailyHabit("Read")
        val main = start(MainActivity::class.java)
        val bottomPanel = main.panel(R.id.bottomPanelRecyclerView)
        val callback = main.touchCallback()
        val first = bottomPanel.findViewHolderForAdapterPosition(0)!!
        val second = bottomPanel.findViewHolderForAdapterPosition(1)!!
        val advertisement = bottomPanel.findViewHolderForAdapterPosition(2)!!
        callback.onMove(bottomPanel, first, second)
        // clearView ends the drag, and only after it is the stored order checked.
        callback.clearView(bottomPanel, first)
        assertEquals(listOf("Read", "Run"), DataBaseHelper(context).getHabitList().map { it.habitName })
        // Moving onto the advertisement entry must leave the stored order Read, Run.
        callback.onMove(bottomPanel, first, advertisement)
        callback.clearView(bottomPanel, first)
        assertEquals(listOf("Read", "Run"), DataBaseHelper(context).getHabitList().map { it.habitName })
    }

    @Test
    fun swipingRightOpensTheDescriptionWhereTheHabitIsDeleted() {
        addDailyHabit("Run")
        addDailyHabit("Read")
        val main = start(MainActivity::class.java)
        val bottomPanel = main.panel(R.id.bottomPanelRecyclerView)
        // A rightward dX of 400 while active in swipe state opens the description dialog, as if
        // the first item were swiped away.
        main.touchCallback().onChildDraw(Canvas(), bottomPanel, bottomPanel.findViewHolderForAdapterPosition(0)!!,
            400f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        idle()
        val description = dialog()
        assertEquals("Run", description.findViewById<TextView>(R.id.AD_HabitName).text.toString())
        assertEquals("about Run", description.findViewById<TextView>(R.id.AD_HabitDescription).text.toString())
        description.findViewById<ImageButton>(R.id.AD_DeleteButton).performClick()
        dialog().click(R.id.positiveButton)
        assertEquals(listOf("Read"), DataBaseHelper(context).getHabitList().map { it.habitName })
        // Deleting the first habit shifts Read to position 0 and onto the ring.
        assertEquals(0, habit("Read").position)
        assertEquals("Read", main.text(R.id.headHabitNameTextView))
    }

    @Test
    fun aNewDayAsksForYesterdaysUnansweredHabitsAndSavesTheAnswers() {
        addDailyHabit("Run")
        addDailyHabit("Read")
        // A start day of yesterday makes this launch a new day, so yesterday's unanswered habits
        // are asked about.
        storage.edit().putString(AppConstant.APP_CHECKER_TODAY_START, today(-1)).apply()
        val main = start(MainActivity::class.java)
        val omissions = dialog()
        val rows = omissions.findViewById<android.view.ViewGroup>(R.id.layoutNewsStack)
        // One row per habit, in list order: Run, then Read.
        assertEquals(2, rows.childCount)
        rows.getChildAt(0).findViewById<Button>(R.id.successButton).performClick()
        rows.getChildAt(1).findViewById<Button>(R.id.failButton).performClick()
        omissions.click(R.id.positiveButton)
        assertEquals(1, habit("Run").habitCount)
        assertEquals(today(-1), habit("Run").completeDate)
        assertEquals(0, habit("Read").habitCount)
        assertFalse(habit("Read").todayHabitRelevance)
        // Saving the answers finishes this activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun closingTheOmissionDialogRunsTheDaysCheck() {
        addDailyHabit("Run")
        storage.edit().putString(AppConstant.APP_CHECKER_TODAY_START, today(-1)).apply()
        start(MainActivity::class.java)
        dialog().click(R.id.negativeButton)
        // Even when the dialog is dismissed the day check runs and stores today as the start day.
        assertEquals(today(), storage.getString(AppConstant.APP_CHECKER_TODAY_START, null))
    }

    @Test
    fun theDaysCheckSpendsInsuranceForMissedDaysAndReportsThem() {
        // A daily habit started three days ago, with the stored start day also three days back, so
        // the check has missed days to settle.
        DataBaseHelper(context).addNewHabit("Run", "\u2b50", "", 'D', "1", today(-3), "3", 5, false, "xxxx")
        storage.edit().putString(AppConstant.APP_CHECKER_TODAY_START, today(-3)).apply()
        start(MainActivity::class.java)
        assertEquals(2, habit("Run").insuranceLeft)
        assertTrue(habit("Run").todayHabitRelevance)
        assertEquals(today(), storage.getString(AppConstant.APP_CHECKER_TODAY_START, null))
        val messages = mutableListOf<String>()
        // Two message dialogs open in an order the test does not fix, so each is read and closed
        // in turn and the texts are compared sorted.
        repeat(2) {
            val message = dialog()
            messages += message.findViewById<TextView>(R.id.easyMessageContent).text.toString()
            message.click(R.id.easyMessageButton)
        }
        assertEquals(listOf(context.getString(R.string.startDialogM, "Run", "3"),
            context.getString(R.string.startDialogP, "Run", "5")).sorted(), messages.sorted())
    }

    @Test
    fun anAdvertGivesEveryActiveHabitAnInsurancePointOnce() {
        addDailyHabit("Run")
        val main = start(MainActivity::class.java)
        // With one habit, side position 1 is the advertisement entry, whose counter shows its own
        // symbol instead of a number.
        main.panel(R.id.sidePanelRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("\uD83C\uDFAB", main.text(R.id.completeCounterTextView))
        main.ring().performClick()
        dialog().click(R.id.positiveButton)
        // Watching the advertisement adds one point to each active habit, 2 becoming 3, marks it
        // viewed and removes its entry, leaving one item.
        assertEquals(3, habit("Run").insuranceLeft)
        assertTrue(storage.getBoolean(AppConstant.APP_CHECKER_ADVERTISEMENT_VIEWED, false))
        assertEquals(1, main.panel(R.id.bottomPanelRecyclerView).adapter!!.itemCount)
        assertFalse(main.adDialogBuilder.isShowing)
    }

    @Test
    fun theAdvertNeedsAConnection() {
        addDailyHabit("Run")
        val main = start(MainActivity::class.java)
        // The advertisement element is put on the ring directly, marked only by its completion
        // date text.
        main.setHabitOnMainActivity(main.run { SingleHabitElement().apply { completeDate = "advertisement" } })
        // A null active network means no connection, so the tap only shows the toast and the
        // insurance stays at 2.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        main.ring().performClick()
        assertEquals(context.getString(R.string.NoInternetConnection), ShadowToast.getTextOfLatestToast())
        assertEquals(2, habit("Run").insuranceLeft)
    }
}
