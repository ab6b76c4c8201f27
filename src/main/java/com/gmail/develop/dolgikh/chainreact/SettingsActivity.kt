/*
 * Runs the settings screen. onCreate shows a loading layout, then switches on the main thread to
 * the settings layout, opens the preferences file, loads or hides the ad banner, fills the views
 * in preparation() and wires the controls in setButtonsListeners(). Controls write their choices
 * straight to shared preferences through mainEditor. The reminder controls also schedule or cancel
 * alarms for NotificationReceiver and enable or disable AlarmBootReceiver. The ad-free checkbox
 * starts a subscription purchase, whose listener stores the ad-free flags and recreates the
 * activity. Export and import move database files through one folder in the app's external files
 * directory.
 */
package com.gmail.develop.dolgikh.chainreact

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.gmail.develop.dolgikh.chainreact.receivers.AlarmBootReceiver
import com.gmail.develop.dolgikh.chainreact.receivers.NotificationReceiver
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//App storage shared preferences
private const val APP_STORAGE = "AppStorageFile"
/**
 * Reminder time as "HH:mm" text; readers fall back to "21:00".
 */
private const val APP_NOTIFI_CHECK_REMIND_TIME = "NotificationCheckReminderTime"
/**
 * Whether the daily reminder is on; defaults to false.
 */
private const val APP_NOTIFI_CHECK_REMIND_FLAG = "NotificationCheckReminderFlag"
/**
 * Night background hour as an Int from 1 to 24, where 24 is shown as "00:00"; defaults to 21.
 */
private const val APP_STORAGE_NightBackgroundTimeDownload = "NightBackgroundTimeDownload"
/**
 * New-day countdown hour from 0 to 6; defaults to 0, shown as "00:00".
 */
private const val APP_STORAGE_NewDayCountdownTime = "NewDayCountdownTime"
/**
 * Set to true together with the ad-free flag after a purchase.
 */
private const val APP_CHECKER_ADVERTISEMENT_VIEWED = "AdvertisementFlag"
/**
 * When true, the banner is hidden and the ad-free checkbox starts checked.
 */
private const val APP_PREF_DISABLE_ADS = "AppDisableAdsFlag"
/**
 * Defaults to true, so ads are requested as non-personalized unless false was stored.
 */
private const val APP_STORAGE_AD_NON_PERSONALIZED_STATUS = "AdvertisementStatus"

class SettingsActivity : AppCompatActivity() {

    /**
     * Both are assigned inside the coroutine in onCreate. preparation() and every listener use
     * them, so they must run after that assignment or an UninitializedPropertyAccessException
     * follows.
     */
    private lateinit var mainEditor : SharedPreferences.Editor
    private lateinit var strorageFileExemp : SharedPreferences
    /**
     * Used to record billing failures with their response code as a custom key.
     */
    val crashlytics = FirebaseCrashlytics.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_loading)
        // Dispatchers.Main runs this block in a later main-thread message, after onCreate has
        // returned, so the loading layout is set before the settings layout replaces it.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1)
            setContentView(R.layout.activity_settings)
            strorageFileExemp = getSharedPreferences(APP_STORAGE, Context.MODE_PRIVATE)
            mainEditor = strorageFileExemp.edit()
            // Once the ad-free flag is stored, no ad is requested and the banner is set to GONE.
            if(!strorageFileExemp.getBoolean(APP_PREF_DISABLE_ADS, false)) {
                if(strorageFileExemp.getBoolean(APP_STORAGE_AD_NON_PERSONALIZED_STATUS,true)) {
                    // Request non-personalized ads
                    val extraBundle = Bundle()
                    extraBundle.putString("npa", "1")
                    val request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extraBundle)
                    findViewById<AdView>(R.id.SettingsActivityAdBanner).loadAd(request.build())
                } else {
                    findViewById<AdView>(R.id.SettingsActivityAdBanner).loadAd(AdRequest.Builder().build())
                }
            } else {
                findViewById<AdView>(R.id.SettingsActivityAdBanner).visibility = View.GONE
            }
            // Both calls read strorageFileExemp or mainEditor, which are ready only from this
            // point.
            preparation()
            setButtonsListeners()
        }
    }

    /**
     * Attaches the handlers for the reminder, the time pickers, the ad-free checkbox, the consent
     * link and export/import; a new BillingClient is built on each call.
     */
    private fun setButtonsListeners() {

        // A CheckBox has already toggled when its click listener runs, so isChecked is the new
        // state.
        findViewById<CheckBox>(R.id.NotificationReminderCheckBox).setOnClickListener {

            if(findViewById<CheckBox>(R.id.NotificationReminderCheckBox).isChecked) {
                mainEditor.putBoolean(APP_NOTIFI_CHECK_REMIND_FLAG, true).apply()
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).visibility = View.VISIBLE
                findViewById<View>(R.id.separator).visibility = View.VISIBLE

                // Turning the reminder on reuses the stored time and hands it to
                // setNotificationAttempt, which can still switch the checkbox back off.
                val time = strorageFileExemp.getString(APP_NOTIFI_CHECK_REMIND_TIME, "21:00")
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text = time
                setNotificationAttempt(applicationContext, time!!)
            } else {
                mainEditor.putBoolean(APP_NOTIFI_CHECK_REMIND_FLAG, false).apply()
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).visibility = View.GONE
                findViewById<View>(R.id.separator).visibility = View.GONE
                // Turning it off cancels the pending reminder alarm and disables
                // AlarmBootReceiver; DONT_KILL_APP keeps the app process alive across the change.
                cancelNotification()
                val receiver = ComponentName(applicationContext, AlarmBootReceiver::class.java)
                applicationContext.packageManager.setComponentEnabledSetting(
                    receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }

        findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).setOnClickListener {
            // The shown text must have one colon with digits on both sides; its parts seed the
            // picker, e.g. "21:00" gives hour 21 and minute 0.
            val hour: Int = Integer.parseInt(findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text.toString().substringBefore(':'))
            val minute: Int = Integer.parseInt(findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text.toString().substringAfter(':'))
            val listener: TimePickerDialog.OnTimeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                val newText = (if(hourOfDay < 10) "0$hourOfDay" else "$hourOfDay") + ":" + (if(minute < 10) "0$minute" else "$minute")
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text = newText
                mainEditor.putString(APP_NOTIFI_CHECK_REMIND_TIME, newText).apply()
                setNotificationAttempt(applicationContext, newText)
            }
            // The last argument selects the 24-hour picker.
            TimePickerDialog(this, listener, hour, minute, true).show()
        }

        findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).setOnClickListener {

            val dialogView = View.inflate(this, R.layout.dialog_pick_night_bg_time, null)
            val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()

            // Picker values 1..24, where 24 is shown as midnight
            val timeList = Array(24) { i ->
                if(i+1 == 24) "00:00"
                else if(1 > (i+1) || 9 < (i+1)) "${i+1}:00" else "0${i+1}:00"
            }
            // Picker value v maps to timeList[v - 1]: 5 shows "05:00", 13 shows "13:00", 24 shows
            // "00:00".
            dialogView.findViewById<NumberPicker>(R.id.timePicker).displayedValues = timeList
            dialogView.findViewById<NumberPicker>(R.id.timePicker).minValue = 1
            dialogView.findViewById<NumberPicker>(R.id.timePicker).maxValue = 24
            // The stored hour, 21 by default, preselects "21:00".
            dialogView.findViewById<NumberPicker>(R.id.timePicker).value =
                strorageFileExemp.getInt(APP_STORAGE_NightBackgroundTimeDownload, 21)

            dialogView.findViewById<Button>(R.id.positiveButton).text = applicationContext.getString(R.string.yes)
            dialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener {

                val currentTimePickerValue = dialogView.findViewById<NumberPicker>(R.id.timePicker).value
                // The stored Int is the picker value 1..24, not an index, which is why the label
                // uses timeList[value - 1].
                mainEditor.putInt(APP_STORAGE_NightBackgroundTimeDownload, currentTimePickerValue).apply()
                findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).text = timeList[currentTimePickerValue-1]

                messageDialogBuilder.cancel()
            }

            dialogView.findViewById<Button>(R.id.negativeButton).text = applicationContext.getString(android.R.string.cancel)
            dialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener { messageDialogBuilder.cancel() }

            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        findViewById<TextView>(R.id.NewDayCountdownTimeTextView).setOnClickListener {

            // Reuses the night-time picker layout and replaces its icon and title.
            val dialogView = View.inflate(this, R.layout.dialog_pick_night_bg_time, null)
            val dialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()

            val timeList = Array(7) { i ->
                "0" + i + ":00"
            }
            dialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83D\uDCC6"
            dialogView.findViewById<TextView>(R.id.messageTitle).text = applicationContext.getString(R.string.NewDayCountdownDialogTitle)

            // Here the picker runs 0..6 and its value is the index itself, so value 3 shows
            // "03:00".
            dialogView.findViewById<NumberPicker>(R.id.timePicker).displayedValues = timeList
            dialogView.findViewById<NumberPicker>(R.id.timePicker).minValue = 0
            dialogView.findViewById<NumberPicker>(R.id.timePicker).maxValue = 6
            dialogView.findViewById<NumberPicker>(R.id.timePicker).value =
                strorageFileExemp.getInt(APP_STORAGE_NewDayCountdownTime, 0)

            dialogView.findViewById<Button>(R.id.positiveButton).text = applicationContext.getString(R.string.yes)
            dialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener {

                val currentTimePickerValue = dialogView.findViewById<NumberPicker>(R.id.timePicker).value

                // Current hour from AppConstant.hourFormat; the result must be digits for toInt.
                val currentTime = AppConstant.hourFormat.format(Date()).toInt()

                // The choice is saved when currentDateMismatch returns true or the hour is 6 or
                // later. From 00:00 to 05:59 with no mismatch, nothing is saved and a message
                // offers to schedule the new-day alarm instead.
                if (AppAssistant.currentDateMismatch(this) || currentTime >= 6) {

                    mainEditor.putInt(APP_STORAGE_NewDayCountdownTime, currentTimePickerValue).apply()
                    findViewById<TextView>(R.id.NewDayCountdownTimeTextView).text = timeList[currentTimePickerValue]
                    dialogBuilder.cancel()

                } else {

                    val messageDialogView = View.inflate(this, R.layout.dialog_app_message, null)
                    val messageDialogBuilder = AlertDialog.Builder(this).setView(messageDialogView).show()
                    messageDialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83D\uDD14"
                    messageDialogView.findViewById<TextView>(R.id.messageContent).text = getString(R.string.newDayCountdownTimeErrorMessage)

                    val positiveButton = messageDialogView.findViewById<Button>(R.id.positiveButton)
                    positiveButton.text = getString(android.R.string.ok)
                    positiveButton.setOnClickListener {
                        // Schedule the new-day notification for 06:00 today
                        val calendar = Calendar.getInstance()
                        // This branch runs only before 06:00, so 06:00 today is still ahead and no
                        // day is added.
                        calendar.set(Calendar.HOUR_OF_DAY, 6)
                        calendar.set(Calendar.MINUTE, 0)
                        calendar.set(Calendar.SECOND, 0)
                        val manager: AlarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val notiffCall = Intent(this, NotificationReceiver::class.java)
                        notiffCall.putExtra("mode", 2)
                        // Request code 2 and mode 2 keep this alarm apart from the reminder, which
                        // uses code 1. FLAG_CANCEL_CURRENT replaces any earlier pending intent
                        // with code 2.
                        val sender = PendingIntent.getBroadcast(this, 2, notiffCall, PendingIntent.FLAG_CANCEL_CURRENT)
                        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze;
                        // older versions use setExact.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, sender)
                        } else {
                            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, sender)
                        }
                        // Both the message and the picker dialog close, and the picked value is
                        // not stored.
                        messageDialogBuilder.cancel()
                        dialogBuilder.cancel()
                    }

                    val negativeButton = messageDialogView.findViewById<Button>(R.id.negativeButton)
                    negativeButton.text = applicationContext.getString(android.R.string.cancel)
                    negativeButton.setOnClickListener {
                        messageDialogBuilder.cancel()
                        dialogBuilder.cancel()
                    }

                    messageDialogView.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_blue)
                    messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

            }

            dialogView.findViewById<Button>(R.id.negativeButton).text = applicationContext.getString(android.R.string.cancel)
            dialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener { dialogBuilder.cancel() }

            dialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // The listener receives purchase updates from launchBillingFlow. Any purchased item stores
        // both ad flags, and recreate() reruns onCreate, which then hides the banner.
        val billingClient = BillingClient.newBuilder(this)
        .setListener { billingResult, list ->
            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                if(list.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                    mainEditor.putBoolean(APP_PREF_DISABLE_ADS, true).apply()
                    mainEditor.putBoolean(APP_CHECKER_ADVERTISEMENT_VIEWED, true).apply()
                    findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).isChecked = true
                    this.recreate()
                }
            } else if(billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                // User cancels are not logged; every other code, including OK with a null list, is
                // recorded.
                crashlytics.setCustomKey("billingResult.responseCode", billingResult.responseCode)
                crashlytics.recordException(RuntimeException("Billing purchase error"))
            }
        }
        .enablePendingPurchases().build()

        // The checkbox toggles before this runs, so it is flipped back and checked holds the state
        // from before the click.
        findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).setOnClickListener {

            // Keep the previous state until the purchase completes
            val checked = !findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).isChecked
            findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).isChecked = checked

            // Only an unchecked box starts a purchase; a checked one shows an information dialog
            // and changes nothing.
            if(!checked) {
                val activity = this
                // Starts a connection on each click. The steps then run in order: setup,
                // subscription support check, SKU query, billing flow.
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        Toast.makeText(activity, applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        crashlytics.recordException(RuntimeException("SettingsActivity() onBillingServiceDisconnected"))
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {

                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                            val subsSupportedResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

                            if (subsSupportedResult.responseCode == BillingClient.BillingResponseCode.OK) {

                                // One subscription SKU, "ad_free_version_6m", is queried.
                                val skuList = ArrayList<String>().apply { add("ad_free_version_6m") }
                                val params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                                    .setType(BillingClient.SkuType.SUBS).build()

                                billingClient.querySkuDetailsAsync(params) { bilResult, list ->
                                    if (bilResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                                        // The first returned SkuDetails drives the purchase
                                        // screen.
                                        val billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(list.first())
                                            .build()
                                        billingClient.launchBillingFlow(activity, billingFlowParams)
                                    } else {
                                        Toast.makeText(
                                            activity,
                                            applicationContext.getString(R.string.error),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        crashlytics.setCustomKey(
                                            "billingResult.responseCode",
                                            billingResult.responseCode
                                        )
                                        crashlytics.recordException(RuntimeException("querySkuDetailsAsync() error"))
                                    }
                                }
                            } else {
                                Toast.makeText(activity, applicationContext.getString(R.string.SubscriptionNotSupported), Toast.LENGTH_LONG).show()
                                crashlytics.recordException(RuntimeException("Subscription is not supported"))
                            }
                        } else {
                            Toast.makeText(activity, applicationContext.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        }

                    }
                })
            } else {
                val dialogView = View.inflate(this, R.layout.dialog_easy_message, null)
                val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()
                dialogView.findViewById<TextView>(R.id.easyMessageContent).text = getString(R.string.adFreeAppVersionMessage)
                val easyMessageButton = dialogView.findViewById<Button>(R.id.easyMessageButton)
                easyMessageButton.text = getString(R.string.gotIt)
                easyMessageButton.setOnClickListener { messageDialogBuilder.cancel() }
                messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }

        // The consent form link appears only when the consent library places the user in the EEA
        // or cannot tell.
        val consentInformation = ConsentInformation.getInstance(applicationContext)
        if (consentInformation.isRequestLocationInEeaOrUnknown) {
            findViewById<TextView>(R.id.GDPRconsentFormTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.GDPRconsentFormTextView).setOnClickListener {
                MainActivity().showDialogGDRP(this,true)
            }
        }

        findViewById<Button>(R.id.ExportButton).setOnClickListener { exportHabitsAttempt() }
        findViewById<Button>(R.id.ImportButton).setOnClickListener { importHabitsAttempt() }

    }

    /**
     * Ensures the export folder exists under the app's external files directory, then asks before
     * writing the database there.
     */
    private fun exportHabitsAttempt() {

        val pathToAppFolder = getExternalFilesDir(null).toString() + File.separator + "Folder for export and import"
        val appFolder = File(pathToAppFolder)

        // mkdirs() runs only when the folder is missing; the check below catches a failed create.
        when { !appFolder.exists() -> appFolder.mkdirs() }

        if (appFolder.exists()) {
            val dialogView = View.inflate(this, R.layout.dialog_app_message, null)
            val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()

            dialogView.findViewById<TextView>(R.id.messageTitle).text = applicationContext.getString(R.string.ExportHabitsTitle)
            dialogView.findViewById<TextView>(R.id.messageIcon).text = "📤"
            dialogView.findViewById<TextView>(R.id.messageContent).text = applicationContext.getString(R.string.ExportHabitsContent, pathToAppFolder)

            val positiveButton = dialogView.findViewById<Button>(R.id.positiveButton)
            positiveButton.text = applicationContext.getString(R.string.Export)
            positiveButton.setOnClickListener {
                // The file name is "HabitsData (" plus AppAssistant.getUserCurrentDate plus
                // ").db", so exports on different dates get different names.
                val pathToExportFile = pathToAppFolder + File.separator + "HabitsData (" + AppAssistant.getUserCurrentDate(this) +").db"
                DataBaseHelper(this).exportDataBase(pathToExportFile)
                messageDialogBuilder.cancel()
            }
            val negativeButton = dialogView.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = applicationContext.getString(android.R.string.cancel)
            negativeButton.setOnClickListener { messageDialogBuilder.cancel() }

            dialogView.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_blue)
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            Toast.makeText(this, applicationContext.getString(R.string.ExportHabitsError), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With no folder, offers to create it. Otherwise it lists the folder's files and imports the
     * one picked.
     */
    private fun importHabitsAttempt() {

        val pathToAppFolder = getExternalFilesDir(null).toString() + File.separator + "Folder for export and import"
        val appFolder = File(pathToAppFolder)

        if (!appFolder.exists()) {
            // The toast and the dialog both appear. The positive button only creates the folder,
            // so the import needs a later tap.
            Toast.makeText(this, applicationContext.getString(R.string.ChooseFileError), Toast.LENGTH_SHORT).show()
            val dialogView = View.inflate(this, R.layout.dialog_app_message, null)
            val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()
            dialogView.findViewById<TextView>(R.id.messageTitle).text = applicationContext.getString(R.string.ImportHabitsTitle)
            dialogView.findViewById<TextView>(R.id.messageIcon).text = "📂"
            dialogView.findViewById<TextView>(R.id.messageContent).text = applicationContext.getString(R.string.CreateAppFoderContent, getExternalFilesDir(null))

            val positiveButton = dialogView.findViewById<Button>(R.id.positiveButton)
            positiveButton.text = applicationContext.getString(R.string.CreateAppFoderQuestion)
            positiveButton.setOnClickListener {
                appFolder.mkdirs()
                messageDialogBuilder.cancel()
            }
            val negativeButton = dialogView.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = applicationContext.getString(android.R.string.cancel)
            negativeButton.setOnClickListener { messageDialogBuilder.cancel() }

            dialogView.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_blue)
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            val dialogView = View.inflate(this, R.layout.dialog_app_message, null)
            val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()
            dialogView.findViewById<TextView>(R.id.messageTitle).text = applicationContext.getString(R.string.ImportHabitsTitle)
            dialogView.findViewById<TextView>(R.id.messageIcon).text = "📥"
            dialogView.findViewById<TextView>(R.id.messageContent).text = applicationContext.getString(R.string.ImportHabitsContent, pathToAppFolder)

            val positiveButton = dialogView.findViewById<Button>(R.id.positiveButton)
            positiveButton.text = applicationContext.getString(R.string.Import)
            positiveButton.setOnClickListener {

                // Adapter items are added in listFiles() order, so the chosen position which
                // indexes the same File in files.
                val files = appFolder.listFiles()
                val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)

                for (file in files) arrayAdapter.add(file.name)

                AlertDialog.Builder(this)
                    .setTitle(applicationContext.getString(R.string.ChooseFileTitle))
                    .setNegativeButton(applicationContext.getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    .setAdapter(arrayAdapter) { _, which ->
                        DataBaseHelper(this).importDataBase(files[which].path)
                    }
                    .show()

                // The message dialog closes as soon as the file chooser opens.
                messageDialogBuilder.cancel()
            }
            val negativeButton = dialogView.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = applicationContext.getString(android.R.string.cancel)
            negativeButton.setOnClickListener { messageDialogBuilder.cancel() }

            dialogView.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_blue)
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Schedules the reminder alarm at the next occurrence of an "H:mm" time.
     */
    fun setNotification(context: Context, inputTime: String) {
        // "def" means the reminder time stored in preferences
        val timeOfNotification = if(inputTime == "def") context.getSharedPreferences(APP_STORAGE, Context.MODE_PRIVATE).getString(APP_NOTIFI_CHECK_REMIND_TIME, "21:00")!! else inputTime

        var currentDateTime = Calendar.getInstance()
        val hour: Int = Integer.parseInt(timeOfNotification.substringBefore(':'))
        val minute: Int = Integer.parseInt(timeOfNotification.substringAfter(':'))
        // A time earlier than now, or within the current minute, moves to tomorrow: at 21:30,
        // "21:00" fires tomorrow at 21:00, while "22:15" fires today.
        if(hour < currentDateTime[Calendar.HOUR_OF_DAY] ||
            (hour == currentDateTime[Calendar.HOUR_OF_DAY] && minute <= currentDateTime[Calendar.MINUTE])) {
            currentDateTime.add(Calendar.DATE, 1)
        }
        // The day is added before hour and minute are set, so the date rollover is already in
        // place.
        currentDateTime.set(Calendar.HOUR_OF_DAY, hour)
        currentDateTime.set(Calendar.MINUTE, minute)
        currentDateTime.set(Calendar.SECOND, 0)

        val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val notificationIntent = Intent(context, NotificationReceiver::class.java)
        notificationIntent.putExtra("mode", 1)
        // Uses request code 1 with mode 1. Setting an alarm with an equal PendingIntent replaces
        // the earlier one, so repeated calls keep a single reminder.
        val mPendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentDateTime.timeInMillis, mPendingIntent)
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, currentDateTime.timeInMillis, mPendingIntent)
        }
    }

    private fun cancelNotification() {
        // Extras take no part in PendingIntent matching, so code 1 with the same receiver matches
        // the intent from setNotification and cancels its alarm.
        val mPendingIntentForDeleteNotification = PendingIntent.getBroadcast(this, 1, Intent(this, NotificationReceiver::class.java), 0)
        val mAlarmManagerMode = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mAlarmManagerMode.cancel(mPendingIntentForDeleteNotification)
    }

    /**
     * When RECEIVE_BOOT_COMPLETED is granted, enables AlarmBootReceiver and schedules through
     * setNotification. Otherwise it shows a dialog and switches the reminder views off.
     */
    internal fun setNotificationAttempt(context: Context, time: String) {
        // The permission is checked on this activity; context is used only for scheduling.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {

            val dialogView = View.inflate(this, R.layout.dialog_app_message, null)
            val messageDialogBuilder = AlertDialog.Builder(this).setView(dialogView).show()

            dialogView.findViewById<TextView>(R.id.messageTitle).text = applicationContext.getString(R.string.MissingPermissionTitle)
            dialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83D\uDEC2"
            dialogView.findViewById<TextView>(R.id.messageContent).text = applicationContext.getString(R.string.NotificationPermissionContent)

            val positiveButton =dialogView.findViewById<Button>(R.id.positiveButton)
            positiveButton.text = applicationContext.getString(R.string.ViewRequest)
            // Both buttons hide the time view and uncheck the box. The positive one also requests
            // the boot and wake-lock permissions with request code 102.
            positiveButton.setOnClickListener {
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).visibility = View.GONE
                findViewById<View>(R.id.separator).visibility = View.GONE
                findViewById<CheckBox>(R.id.NotificationReminderCheckBox).isChecked = false
                messageDialogBuilder.cancel()
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK), 102)
            }

            val negativeButton = dialogView.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = applicationContext.getString(android.R.string.cancel)
            negativeButton.setOnClickListener {
                findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).visibility = View.GONE
                findViewById<View>(R.id.separator).visibility = View.GONE
                findViewById<CheckBox>(R.id.NotificationReminderCheckBox).isChecked = false
                messageDialogBuilder.cancel()
            }

            dialogView.findViewById<View>(R.id.dialogIndicator).setBackgroundResource(R.drawable.indicator_blue)
            messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            // The receiver is enabled before scheduling, mirroring the disable done when the
            // reminder is turned off.
            val receiver = ComponentName(applicationContext, AlarmBootReceiver::class.java)
            applicationContext.packageManager.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            setNotification(context, time)
        }
    }

    /**
     * Restores view state from stored preferences without touching alarms or billing.
     */
    private fun preparation() {

        if(strorageFileExemp.getBoolean(APP_NOTIFI_CHECK_REMIND_FLAG, false)) {
            findViewById<CheckBox>(R.id.NotificationReminderCheckBox).isChecked = true
            findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).visibility = View.VISIBLE
            findViewById<View>(R.id.separator).visibility = View.VISIBLE
            findViewById<TextView>(R.id.HabitCheckRemindTimeTextView).text =
                strorageFileExemp.getString(APP_NOTIFI_CHECK_REMIND_TIME, "21:00")
        }
        if(strorageFileExemp.getBoolean(APP_PREF_DISABLE_ADS, false)) {
            findViewById<CheckBox>(R.id.BuyAdFreeVerCheckBox).isChecked = true
        }
        val time = strorageFileExemp.getInt(APP_STORAGE_NightBackgroundTimeDownload, 21)
        // Same formatting as the picker list: 24 gives "00:00", 1..9 get a leading zero, 21 gives
        // "21:00".
        findViewById<TextView>(R.id.DownloadNightBackgroundTimeTextView).text = if(time == 24) "00:00"
        else if(1 > time || 9 < time) "$time:00" else "0$time:00"

        // Values 0..6 are single digits, so the "0" prefix yields "00:00" to "06:00".
        findViewById<TextView>(R.id.NewDayCountdownTimeTextView).text = "0" + strorageFileExemp.getInt(APP_STORAGE_NewDayCountdownTime, 0) + ":00"

    }

    /**
     * After the default back handling, MainActivity is started afresh and this screen is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
