/*
 * Prepares app state for Robolectric tests: it writes the app's preferences and the consent
 * status, inserts and finds habits through DataBaseHelper, and starts screens. Afterwards it runs
 * the paused main looper briefly, so that posted callbacks have run before the test checks
 * anything.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.Activity
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers shared by the tests: the app's storage, habits in the database and started screens. */
object TestApp {
    val context: Context get() = RuntimeEnvironment.getApplication()

    val storage get() = context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)

    /** A returning user: terms agreed, consent given, today already checked. */
    fun returningUser() {
        storage.edit().putBoolean(AppConstant.APP_CHECKER_APP_TERMS_AGREEMENT, true)
            .putString(AppConstant.APP_CHECKER_TODAY_START, AppAssistant.getUserCurrentDate(context)).apply()
        ConsentInformation.getInstance(context).consentStatus = ConsentStatus.NON_PERSONALIZED
    }

    /**
     * The shift counts days from the user's current date, so today(-1) gives yesterday in
     * AppConstant.dateFormat, and Calendar.add rolls over month and year ends.
     */
    fun today(shift: Int = 0): String {
        val calendar = AppAssistant.getUserCurrentCalendarDate(context)
        calendar.add(java.util.Calendar.DATE, shift)
        return AppConstant.dateFormat.format(calendar.time)
    }

    /** A daily habit started today, due today, with the given insurance. */
    fun addDailyHabit(name: String, insurance: Int = 2, repeat: String = "1") =
        DataBaseHelper(context).addNewHabit(name, "\u2b50", "about $name", 'D', repeat, today(),
            "3", insurance, true, "xRrr")

    /**
     * Throws NoSuchElementException when no habit has that name; if names repeat, the first in
     * getHabitList order wins.
     */
    fun habit(name: String) = DataBaseHelper(context).getHabitList().first { it.habitName == name }

    /**
     * Advances the main looper clock by 50 ms by default and runs any handler posts that fall due
     * in that time.
     */
    fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> start(screen: Class<T>, intent: android.content.Intent? = null): T {
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Runs what was posted during setup's lifecycle calls before the caller receives the
        // activity.
        idle()
        return activity
    }
}
