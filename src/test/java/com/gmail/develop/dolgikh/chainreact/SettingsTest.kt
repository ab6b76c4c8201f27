/*
 * Robolectric tests of the settings screen and what it drives: the daily reminder alarm and boot
 * receiver, the notification receiver, the new-day and night-background hours, the ad-free
 * purchase, the privacy choice, and export and import of the habit database. Tests act on the
 * screen or call the receivers and SettingsActivity().setNotification directly, then read the
 * result from the shadow alarm and notification managers, the package manager and the app's shared
 * storage. Scheduled alarm times are turned back into Calendar fields to check hour, minute and
 * day.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlarmManager
import android.app.Dialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import com.gmail.develop.dolgikh.chainreact.TestApp.addDailyHabit
import com.gmail.develop.dolgikh.chainreact.TestApp.context
import com.gmail.develop.dolgikh.chainreact.TestApp.idle
import com.gmail.develop.dolgikh.chainreact.TestApp.returningUser
import com.gmail.develop.dolgikh.chainreact.TestApp.start
import com.gmail.develop.dolgikh.chainreact.TestApp.storage
import com.gmail.develop.dolgikh.chainreact.receivers.AlarmBootReceiver
import com.gmail.develop.dolgikh.chainreact.receivers.NotificationReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * A getter, so each read fetches the shadow afresh and sees the alarms set so far.
     */
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * The component whose enabled state shows whether the reminder will be set again after a
     * reboot.
     */
    private val bootReceiver = ComponentName(context, AlarmBootReceiver::class.java)

    @Before
    fun setUp() {
        returningUser()
        // Normal permissions, granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED, android.Manifest.permission.WAKE_LOCK)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    /**
     * Turns an alarm's trigger time in milliseconds into a Calendar so its fields can be read.
     */
    private fun alarmAt(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

    @Test
    fun theReminderSchedulesAnExactAlarmAtItsTimeAndIsCancelledWhenSwitchedOff() {
        val settings = start(SettingsActivity::class.java)
        val reminder = settings.findViewById<CheckBox>(R.id.NotificationReminderCheckBox)
        // The reminder comes on at 21:00 here; the alarm must lie in the future and the boot
        // receiver must be enabled.
        reminder.performClick()
        val alarm = alarms.peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertEquals(21, alarmAt(alarm!!.triggerAtTime)[Calendar.HOUR_OF_DAY])
        assertEquals(0, alarmAt(alarm.triggerAtTime)[Calendar.MINUTE])
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
        assertTrue(storage.getBoolean(AppConstant.APP_NOTIFI_CHECK_REMIND_FLAG, false))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(bootReceiver))
        assertEquals("21:00", settings.findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text.toString())

        // The second click switches it off, which cancels the alarm and disables the boot receiver
        // again.
        reminder.performClick()
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(bootReceiver))
    }

    @Test
    fun aReminderTimeAlreadyPastTodayIsScheduledForTomorrow() {
        // Midnight is already past today, so the alarm goes to the next day; comparing DAY_OF_YEAR
        // with a tomorrow computed the same way also holds across a year end.
        SettingsActivity().setNotification(context, "00:00")
        val alarm = alarmAt(alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        assertEquals(tomorrow[Calendar.DAY_OF_YEAR], alarm[Calendar.DAY_OF_YEAR])
        assertEquals(0, alarm[Calendar.HOUR_OF_DAY])
    }

    @Test
    fun theReminderPostsTheCheckNotificationAndSchedulesTheNextOne() {
        // Mode 1 is the check reminder, whose next alarm is taken from this stored time; minute 30
        // proves the stored time was read.
        storage.edit().putString("NotificationCheckReminderTime", "07:30").apply()
        NotificationReceiver().onReceive(context, Intent(context, NotificationReceiver::class.java).putExtra("mode", 1))
        // "android.text" is the key of a notification's content text; each mode posts under its
        // own id, 1 or 2.
        assertEquals(context.getString(R.string.NotificationContent),
            notifications.getNotification(1).extras.getString("android.text"))
        assertEquals(30, alarmAt(alarms.peekNextScheduledAlarm()!!.triggerAtTime)[Calendar.MINUTE])

        NotificationReceiver().onReceive(context, Intent(context, NotificationReceiver::class.java).putExtra("mode", 2))
        assertEquals(context.getString(R.string.newDayCountdownTimeNotificationMessage),
            notifications.getNotification(2).extras.getString("android.text"))
    }

    @Test
    fun afterABootTheReminderIsSetAgainOnlyWhileItIsOn() {
        // With the reminder flag off the boot event sets nothing.
        AlarmBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(alarms.peekNextScheduledAlarm())
        storage.edit().putBoolean(AppConstant.APP_NOTIFI_CHECK_REMIND_FLAG, true).apply()
        AlarmBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(21, alarmAt(alarms.peekNextScheduledAlarm()!!.triggerAtTime)[Calendar.HOUR_OF_DAY])
    }

    @Test
    fun theNightBackgroundHourIsStoredAndShownWithTheNewDayHour() {
        // A new-day hour of 4 is shown as 04:00; the night background hour has no stored value and
        // shows 21:00.
        storage.edit().putInt(AppConstant.APP_STORAGE_NewDayCountdownTime, 4).apply()
        val settings = start(SettingsActivity::class.java)
        assertEquals("04:00", settings.findViewById<TextView>(R.id.NewDayCountdownTimeTextView).text.toString())
        assertEquals("21:00", settings.findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).text.toString())
        settings.findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).performClick()
        dialog().findViewById<NumberPicker>(R.id.timePicker).value = 23
        dialog().click(R.id.positiveButton)
        // Confirming the picker both stores the hour and updates the text.
        assertEquals(23, storage.getInt(AppConstant.APP_STORAGE_NightBackgroundTimeDownload, 0))
        assertEquals("23:00", settings.findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).text.toString())
    }

    @Test
    fun theNewDayHourMovesTheReportingDayBack() {
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Moving the new day to one hour after now means today's day has not begun, so the user's
        // date is still yesterday and differs from the calendar date.
        storage.edit().putInt(AppConstant.APP_STORAGE_NewDayCountdownTime, hour + 1).apply()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        assertEquals(AppConstant.dateFormat.format(yesterday.time), AppAssistant.getUserCurrentDate(context))
        assertTrue(AppAssistant.currentDateMismatch(context))
        // With the new day at the current hour the day has begun and the user's date is today.
        storage.edit().putInt(AppConstant.APP_STORAGE_NewDayCountdownTime, hour).apply()
        assertEquals(AppConstant.dateFormat.format(Calendar.getInstance().time), AppAssistant.getUserCurrentDate(context))
    }

    @Test
    fun theAdFreePurchaseStaysUnpaidWithoutAStore() {
        val settings = start(SettingsActivity::class.java)
        // Without a store the purchase fails: the box unchecks itself, the ad-free flag stays off
        // and an error toast shows.
        settings.findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).performClick()
        idle()
        assertFalse(settings.findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).isChecked)
        assertFalse(storage.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false))
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePrivacyChoiceFromSettingsSetsPersonalisedAdverts() {
        val settings = start(SettingsActivity::class.java)
        settings.findViewById<TextView>(R.id.GDPRconsentFormTextView).performClick()
        dialog().click(R.id.positiveButton)
        // The default true makes the check fail both when the key is absent and when
        // non-personalised adverts were chosen.
        assertFalse(storage.getBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true))
    }

    @Test
    fun exportedHabitsComeBackByImport() {
        addDailyHabit("Run")
        val settings = start(SettingsActivity::class.java)
        // Export asks for confirmation, then writes one file into the app's export folder.
        settings.findViewById<View>(R.id.ExportButton).performClick()
        dialog().click(R.id.positiveButton)
        assertEquals(context.getString(R.string.exportSuccess), ShadowToast.getTextOfLatestToast())
        val folder = File(context.getExternalFilesDir(null), "Folder for export and import")
        assertEquals(1, folder.listFiles()!!.size)

        // Deleting the habit first shows that the import brings it back.
        DataBaseHelper(context).deleteHabit("Run")
        importFirstFile(settings)
        assertEquals(listOf("Run"), DataBaseHelper(context).getHabitList().map { it.habitName })
    }

    /**
     * Opens import, confirms it, picks the first file in the chooser list and expects the success
     * toast, so the wanted file must come first.
     */
    private fun importFirstFile(settings: SettingsActivity) {
        settings.findViewById<View>(R.id.ImportButton).performClick()
        dialog().click(R.id.positiveButton)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(context.getString(R.string.importSuccess), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importingAFileOfTheOlderVersionUpgradesIt() {
        val folder = File(context.getExternalFilesDir(null), "Folder for export and import")
        folder.mkdirs()
        // Builds a database in the older layout: one HabitTable with every field but ID as text
        // and no position column.
        val old = SQLiteDatabase.openOrCreateDatabase(File(folder, "old.db"), null)
        old.execSQL("CREATE TABLE HabitTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, ICON TEXT, " +
                "DESCRIPTION TEXT, REASONS TEXT, TODAY_RELEVANCE TEXT, BOTTOM_DAYS_ROW_STATES TEXT, STATE TEXT, " +
                "MISS_COMPLETE_FLAG TEXT, COMPLETE_COUNT TEXT, COMPLETE_TYPE TEXT, COMPLETE_REPEATABILITY TEXT, " +
                "COMPLETE_DATE TEXT, PREVIOUS_COMPLETE_DATE TEXT, INSURANCE_TYPE TEXT, INSURANCE_REPEATABILITY TEXT, " +
                "INSURANCE_DATE TEXT, INSURANCE_NUMBER TEXT, INSURANCE_LEFT TEXT, START_DATE TEXT)")
        // The two rows differ only in name and insurance repetition: Walk's is a seven-letter
        // pattern, Read's a number.
        for ((name, repeat) in listOf("Walk" to "TFTFTFT", "Read" to "4")) {
            old.execSQL("INSERT INTO HabitTable (NAME, ICON, DESCRIPTION, REASONS, TODAY_RELEVANCE, BOTTOM_DAYS_ROW_STATES, " +
                    "STATE, MISS_COMPLETE_FLAG, COMPLETE_COUNT, COMPLETE_TYPE, COMPLETE_REPEATABILITY, COMPLETE_DATE, " +
                    "PREVIOUS_COMPLETE_DATE, INSURANCE_TYPE, INSURANCE_REPEATABILITY, INSURANCE_DATE, INSURANCE_NUMBER, " +
                    "INSURANCE_LEFT, START_DATE) VALUES (?, '', '', 'null', 'false', 'xxxx', 'true', 'false', '3', 'D', " +
                    "'1', '01.01.2020', '', 'W', ?, '01.01.2020', '2', '1', '01.01.2020')", arrayOf(name, repeat))
        }
        // Stores 3 as SQLite's user_version, marking the file as the older schema the import must
        // upgrade.
        old.version = 3
        old.close()

        importFirstFile(start(SettingsActivity::class.java))
        val habits = DataBaseHelper(context).getHabitList()
        // Upgraded habits get positions in row order, 0 and 1.
        assertEquals(listOf("Walk" to 0, "Read" to 1), habits.map { it.habitName to it.position })
        // Field 6 holds the insurance repetition: Walk's pattern is converted into the asserted
        // value, while Read's number passes through unchanged.
        assertEquals("5temp", DataBaseHelper(context).getEditHabitData(0)[6])
        assertEquals("4", DataBaseHelper(context).getEditHabitData(1)[6])
        // The completion count stored as the text '3' arrives as the number 3.
        assertEquals(3, habits[0].habitCount)
    }
}
