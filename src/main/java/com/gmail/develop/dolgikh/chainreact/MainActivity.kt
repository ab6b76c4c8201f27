/*
 * Runs the main screen: after a loading screen it reads the stored settings, refreshes the ad-free
 * flag, runs the new-day check, fills both panels from one shared habit list and puts the head
 * habit on the ring. A user who has not agreed to the terms is sent to the manual instead. The
 * ring's habit lives in singleHabitElement and its state shows through the ring image and the
 * counter colour. advertisementDialogCreate offers a reward for an advert, trying a rewarded
 * advert, then an interstitial, then a failure message; a reward rewrites every active habit,
 * reloads the list and resets the ring.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.gmail.develop.dolgikh.chainreact.adapters.BottomPanelAdapter
import com.gmail.develop.dolgikh.chainreact.adapters.SidePanelAdapter
import com.gmail.develop.dolgikh.chainreact.layoutManagers.SidePanelLayoutManager
import com.gmail.develop.dolgikh.chainreact.touchHelpers.ItemTouchHelperBottom
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Stack

import kotlin.jvm.internal.Ref
import kotlin.reflect.KMutableProperty0

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The main screen: the ring with the selected habit, the side panel of today's habits and the
 * bottom panel of all habits. Property initialisers need no context, because other screens call
 * showDialogGDRP on a bare instance.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Each entry holds six values read by position in showMarkOmissionDialog: a string, a nullable
     * string, any value shown as text, an Int and two strings; a wrong type at any position throws
     * on the cast.
     */
    val markOmissionStack = Stack<Array<Any>>()
    /**
     * Each entry holds a Char choosing the message and two values filled into it; any Char other
     * than R, L, P or D gives the M message.
     */
    val startDialogsStack = Stack<Array<Any>>()
    /**
     * Lateinit: any read before it has been assigned throws.
     */
    lateinit var adDialogBuilder: AlertDialog
    /**
     * Stays null until set; downloadReserveAdvert configures and loads it through ?. calls, which
     * do nothing while it is null.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * The habit on the ring, or a blank element when the list is empty; setupMainScreen checks
     * whether it is still listed.
     */
    var singleHabitElement = SingleHabitElement()
    val crashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Set once in onCreate; a habit's completeDate is compared with it to tell whether the habit
     * was done or failed today.
     */
    var todayDate = ""
    /**
     * Both are assigned first in onCreate's coroutine, so every method that uses them must run
     * after that; the one editor is shared and each change is followed by apply().
     */
    lateinit var strorageFileExemp: SharedPreferences
    lateinit var mainEditor: SharedPreferences.Editor

    // One list feeds both panels and the touch helper, so a move or delete shows in all three.
    private val habitList = ArrayList<SingleHabitElement>()
    /**
     * Set in setPanels; setupMainScreen and refreshItem notify them, so neither may run before
     * setPanels.
     */
    private lateinit var bottomAdapter: BottomPanelAdapter
    private lateinit var sideAdapter: SidePanelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_loading)
        // Suspending briefly first lets the loading screen show before the main layout is set.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1)
            setContentView(R.layout.activity_main)
            strorageFileExemp = getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)
            mainEditor = strorageFileExemp.edit()
            todayDate = AppAssistant.getUserCurrentDate(this@MainActivity)

            // The store answers later, so the flag read next may be the one stored by an earlier
            // run.
            checkPurchases()
            if (!strorageFileExemp.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false)) {
                findViewById<AdView>(R.id.MainActivityAdBanner).loadAd(adRequest())
            } else {
                findViewById<AdView>(R.id.MainActivityAdBanner).visibility = View.GONE
            }

            // The day check runs before the list is loaded, so the panels read the database after
            // the check; setPanels must come before setupMainScreen, which notifies the adapters.
            startNewDay()
            setPanels()
            setRingListeners()
            setButtonsListeners()
            setupMainScreen(true)

            // The manual opens on the first start; a user whose habits are still in the first
            // version's format gets its notes for them too.
            if (!strorageFileExemp.getBoolean(AppConstant.APP_CHECKER_APP_TERMS_AGREEMENT, false)) {
                val dataBaseHelper = DataBaseHelper(this@MainActivity)
                // True when any habit other than the advert entry has "temp" in the seventh value
                // of its edit data.
                val v1Extention = habitList.any { it.completeDate != "advertisement" &&
                        dataBaseHelper.getEditHabitData(it.position)[6].toString().contains("temp") }
                startActivity(Intent(this@MainActivity, InformationActivity::class.java)
                    .putExtra("firstStart", true).putExtra("v1Extention", v1Extention))
                // The main screen closes and skips the consent dialog; leaving the manual screen
                // with back starts it again.
                finish()
                return@launch
            }
            val consentInformation = ConsentInformation.getInstance(this@MainActivity)
            // Asked only inside the EEA or where the location is unknown, and only while no choice
            // is stored; here the dialog cannot be dismissed without a choice.
            if (consentInformation.isRequestLocationInEeaOrUnknown && consentInformation.consentStatus == ConsentStatus.UNKNOWN) {
                showDialogGDRP(this@MainActivity, false)
            }
        }
    }

    // The ad-free flag holds only while the store reports the purchase.
    private fun checkPurchases() {
        val billingClient = BillingClient.newBuilder(this)
            .setListener(BillingCheckPurchasesUpdatedListener)
            .enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only subscriptions are queried; the flag is true when the query succeeds and
                    // at least one purchase is in the purchased state, so an empty list or a
                    // failed query turns ads back on.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                        mainEditor.putBoolean(AppConstant.APP_PREF_DISABLE_ADS,
                            result.responseCode == BillingClient.BillingResponseCode.OK &&
                                    purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }).apply()
                    }
                } else {
                    // A failed connection also turns ads back on for the next start.
                    mainEditor.putBoolean(AppConstant.APP_PREF_DISABLE_ADS, false).apply()
                }
            }

            // A lost connection leaves the stored flag as it is.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun adRequest(): AdRequest {
        // A missing setting counts as non-personalised, so until the user chooses personalised ads
        // every request carries the npa extra.
        if (strorageFileExemp.getBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true)) {
            val extras = Bundle()
            extras.putString("npa", "1")
            return AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }
        return AdRequest.Builder().build()
    }

    // On a new day yesterday's unanswered habits are asked for first; the day's check runs once
    // they are answered (the screen restarts) or the dialog is closed.
    private fun startNewDay() {
        // No stored date means a first run: today is stored and no check runs. An equal date means
        // today was already checked.
        val lastCheckDate = strorageFileExemp.getString(AppConstant.APP_CHECKER_TODAY_START, null)
        if (lastCheckDate == null) {
            mainEditor.putString(AppConstant.APP_CHECKER_TODAY_START, todayDate).apply()
        } else if (lastCheckDate != todayDate) {
            if (DataBaseHelper(this).checkMarkOmissions()) {
                showMarkOmissionDialog(lastCheckDate)
            } else {
                checkHabits(lastCheckDate)
            }
        }
    }

    private fun checkHabits(lastCheckDate: String) {
        // The check gets the date of the last checked day; storing today afterwards keeps it from
        // running again until the date changes.
        DataBaseHelper(this).checkHabits(lastCheckDate)
        mainEditor.putString(AppConstant.APP_CHECKER_TODAY_START, todayDate).apply()
        // Starts the message chain with whatever the stack holds now; an empty stack shows
        // nothing.
        showNextStartDialog()
    }

    private fun showMarkOmissionDialog(lastCheckDate: String) {
        val newsDialogView = View.inflate(this, R.layout.dialog_mark_omissions, null)
        val newsDialogBuilder = android.app.AlertDialog.Builder(this).setView(newsDialogView).show()
        // The size is read before the loop because each pop shrinks the stack; row 0 gets the
        // entry pushed last, and the stack is empty afterwards.
        val markOmissionStackSize = markOmissionStack.size
        // One slot per row and a shared mark counter, both handed to the row builder and to the
        // positive button's listener.
        val completedHabitsArray = arrayOfNulls<Array<Any?>>(markOmissionStackSize)
        val habitsMarkCounter = Ref.IntRef()
        val habitRow = OnStartHabitRowFunction(this, completedHabitsArray, habitsMarkCounter, newsDialogView)
        for (position in 0 until markOmissionStackSize) {
            // A null second value becomes an empty string, and the third is passed as text.
            val habit = markOmissionStack.pop()
            habitRow(position, habit[0] as String, habit[1] as String? ?: "", habit[2].toString(),
                habit[3] as Int, habit[4] as String, habit[5] as String)
        }
        newsDialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener(
            OnStartMarkOmissionClickListener(this, this, habitsMarkCounter, markOmissionStackSize, completedHabitsArray))
        newsDialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener(OnStartNewsDialogCancelListener(newsDialogBuilder))
        // The list is reloaded after the check and before the ring is reset, so the ring and
        // panels show the checked habits.
        newsDialogBuilder.setOnCancelListener {
            checkHabits(lastCheckDate)
            loadHabits()
            setupMainScreen(true)
        }
        newsDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // Each message of the day's check is shown on its own; closing one shows the next.
    private fun showNextStartDialog() {
        // An empty stack ends the chain.
        if (startDialogsStack.isEmpty()) return
        val news = startDialogsStack.pop()
        val message = when (news[0]) {
            'R' -> R.string.startDialogR
            'L' -> R.string.startDialogL
            'P' -> R.string.startDialogP
            'D' -> R.string.startDialogD
            else -> R.string.startDialogM
        }
        val messageDialogView = View.inflate(this, R.layout.dialog_easy_message, null)
        val messageDialogBuilder = android.app.AlertDialog.Builder(this).setView(messageDialogView).show()
        // The second and third values fill the message's two format arguments, the third always as
        // text.
        messageDialogView.findViewById<TextView>(R.id.easyMessageContent).text = getString(message, news[1], news[2].toString())
        messageDialogView.findViewById<Button>(R.id.easyMessageButton).setOnClickListener(SetListenersCancelListener(messageDialogBuilder))
        // Closing this dialog pops the next message, so three entries appear one after another,
        // the last pushed first.
        messageDialogBuilder.setOnCancelListener { showNextStartDialog() }
        messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun setPanels() {
        loadHabits()
        // Both adapters, the side layout manager and the touch helper get this same list object,
        // so loadHabits must refill it in place rather than replace it.
        sideAdapter = SidePanelAdapter(this, habitList)
        bottomAdapter = BottomPanelAdapter(this, habitList)
        val sidePanel = findViewById<RecyclerView>(R.id.sidePanelRecyclerView)
        sidePanel.layoutManager = SidePanelLayoutManager(this, habitList)
        sidePanel.adapter = sideAdapter
        val bottomPanel = findViewById<RecyclerView>(R.id.bottomPanelRecyclerView)
        val bottomPanelLayoutManager = LinearLayoutManager(this)
        bottomPanel.layoutManager = bottomPanelLayoutManager
        bottomPanel.adapter = bottomAdapter
        // The touch helper gets todayDate as a value, so the date must be set before this runs.
        ItemTouchHelper(ItemTouchHelperBottom(bottomPanelLayoutManager, sideAdapter, bottomAdapter, todayDate, this, habitList))
            .attachToRecyclerView(bottomPanel)
    }

    // The advertisement entry goes last, so every habit's index stays equal to its stored position.
    // setupMainScreen, which always follows, refreshes both panels.
    private fun loadHabits() {
        // Clearing and refilling keeps the same list object the panels hold.
        habitList.clear()
        habitList.addAll(DataBaseHelper(this).getHabitList())
        // The entry is added only while ads are on and its advert has not been watched.
        if (!strorageFileExemp.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false) &&
            !strorageFileExemp.getBoolean(AppConstant.APP_CHECKER_ADVERTISEMENT_VIEWED, false)) {
            val advertisement = SingleHabitElement()
            advertisement.habitName = getString(R.string.advertisementHead)
            advertisement.habitIcon = "\uD83C\uDFAB"
            advertisement.completeDate = "advertisement"
            advertisement.habitStartDate = todayDate
            // With five habits the entry gets position 5, just after the last habit's index 4.
            advertisement.position = habitList.size
            habitList.add(advertisement)
        }
    }

    private fun setRingListeners() {
        // Up to three sounds play at once; each load returns the id the listeners play it by.
        val soundPool = SoundPool.Builder().setMaxStreams(3).build()
        val completeSound = soundPool.load(this, R.raw.complete_sound, 1)
        val recoverSound = soundPool.load(this, R.raw.recover_sound, 1)
        val failureSound = soundPool.load(this, R.raw.failure_sound, 1)
        val ringUserCompleteMovementAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_user_complete_movement)
        val ringInsurCompleteMovementAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_insur_complete_movement)
        val mainRing = findViewById<ImageView>(R.id.mainRing)
        // The insurance animation object is shared by the click and touch listeners.
        mainRing.setOnClickListener(CompleteClickListener(this, ringUserCompleteMovementAnimation, soundPool,
            completeSound, ringInsurCompleteMovementAnimation))
        mainRing.setOnLongClickListener(SetListenersLongClickListener(this, soundPool, recoverSound, failureSound))
        mainRing.setOnTouchListener(RingTouchListener(this, Ref.LongRef(), Handler(Looper.getMainLooper()),
            ringInsurCompleteMovementAnimation))
    }

    private fun setButtonsListeners() {
        findViewById<Button>(R.id.addHabitButton).setOnClickListener { openScreen(AddHabitActivity::class.java) }
        findViewById<Button>(R.id.settingsButton).setOnClickListener { openScreen(SettingsActivity::class.java) }
        findViewById<Button>(R.id.informationButton).setOnClickListener { openScreen(InformationActivity::class.java) }
    }

    // The other screens start the main screen again when they close.
    private fun openScreen(screen: Class<*>) {
        startActivity(Intent(this, screen))
        // Finishing leaves only the copy of the main screen that the opened screen starts again.
        finish()
    }

    /**
     * Puts the first habit due today on the ring, or the first entry, or an empty ring. Without
     * resetHead the ring keeps its habit while that habit is still listed.
     */
    fun setupMainScreen(resetHead: Boolean) {
        if (resetHead || !habitList.contains(singleHabitElement)) {
            // The first active habit due today, other than the advert, wins; failing that the
            // first entry of any kind, so for [inactive A, advert] the ring shows A.
            val head = habitList.firstOrNull { it.todayHabitRelevance && it.habitActiveState && it.completeDate != "advertisement" }
                ?: habitList.firstOrNull()
            if (head != null) {
                setHabitOnMainActivity(head)
            } else {
                // No entries: a blank element, zero counters and the deactivated ring.
                singleHabitElement = SingleHabitElement()
                findViewById<TextView>(R.id.headHabitNameTextView).text = getString(R.string.noHabits)
                findViewById<TextView>(R.id.completeCounterTextView).text = "0"
                findViewById<TextView>(R.id.headInsuranceNumTextView).text = "0"
                setSpecialRing("deactivate")
            }
        }
        // Both panels are redrawn even when the head did not change.
        bottomAdapter.notifyDataSetChanged()
        sideAdapter.notifyDataSetChanged()
    }

    /**
     * The counter's colour tells the ring listeners the habit's state: completed today, due today,
     * insurance spent today, or neither.
     */
    fun setHabitOnMainActivity(element: SingleHabitElement) {
        singleHabitElement = element
        findViewById<TextView>(R.id.headHabitNameTextView).text = element.habitName
        // The advert entry shows its icon, no insurance count and an activated ring, and skips the
        // state checks below.
        if (element.completeDate == "advertisement") {
            findViewById<TextView>(R.id.completeCounterTextView).text = "\uD83C\uDFAB"
            findViewById<TextView>(R.id.headInsuranceNumTextView).text = ""
            setSpecialRing("activated")
            return
        }
        findViewById<TextView>(R.id.completeCounterTextView).text = element.habitCount.toString()
        findViewById<TextView>(R.id.headInsuranceNumTextView).text = element.insuranceLeft.toString()
        // Order decides: an inactive habit looks deactivated even if done today; completeDate
        // equal to todayDate followed by "insurance" means insurance was spent today; due but
        // untouched means activated.
        setSpecialRing(when {
            !element.habitActiveState -> "deactivate"
            element.completeDate == todayDate -> "completed"
            element.completeDate == todayDate + "insurance" -> "fail"
            element.todayHabitRelevance -> "activated"
            else -> "deactivate"
        })
    }

    fun setSpecialRing(state: String) {
        // Any other state, "deactivate" included, gets the deactivated ring and the secondary text
        // colour.
        val (ring, counterColor) = when (state) {
            "completed" -> R.drawable.ring_completed to R.color.green_transparent_color
            "fail" -> R.drawable.ring_fail to R.color.red_transparent_color
            "activated" -> R.drawable.ring_activated to R.color.light_font
            else -> R.drawable.ring_deactivate to R.color.secondary_text_color_tr
        }
        findViewById<ImageView>(R.id.mainRing).setImageResource(ring)
        findViewById<TextView>(R.id.completeCounterTextView).setTextColor(ContextCompat.getColor(this, counterColor))
    }

    fun refreshItem(element: SingleHabitElement) {
        // indexOf gives -1 for an element not in the list, and then nothing is redrawn; the index
        // is valid for both panels because they share the list.
        val index = habitList.indexOf(element)
        if (index >= 0) {
            bottomAdapter.notifyItemChanged(index)
            sideAdapter.notifyItemChanged(index)
        }
    }

    // Uses only its arguments: Settings calls it on a bare instance.
    fun showDialogGDRP(context: Context, fromSettings: Boolean) {
        val consentInformation = ConsentInformation.getInstance(context)
        val editor = context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE).edit()
        val messageDialogView = View.inflate(context, R.layout.dialog_app_message, null)
        // Cancelable only from settings; on start the user must pick one of the two buttons.
        val messageDialogBuilder = android.app.AlertDialog.Builder(context).setView(messageDialogView)
            .setCancelable(fromSettings).show()
        messageDialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83D\uDD0F"
        messageDialogView.findViewById<TextView>(R.id.messageTitle).text = context.getString(R.string.gdprTitle)
        messageDialogView.findViewById<TextView>(R.id.messageContent).text = context.getString(R.string.gdprContent)
        val personalizedButton = messageDialogView.findViewById<Button>(R.id.positiveButton)
        personalizedButton.text = context.getString(R.string.personalized)
        personalizedButton.setOnClickListener {
            // Each choice sets the consent status and the stored flag that adRequest reads, then
            // closes the dialog.
            consentInformation.consentStatus = ConsentStatus.PERSONALIZED
            editor.putBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, false).apply()
            messageDialogBuilder.cancel()
        }
        val nonPersonalizedButton = messageDialogView.findViewById<Button>(R.id.negativeButton)
        nonPersonalizedButton.text = context.getString(R.string.nonPersonalized)
        nonPersonalizedButton.setOnClickListener {
            consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
            editor.putBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true).apply()
            messageDialogBuilder.cancel()
        }
        messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Offers an insurance point for every active habit for an advert: the rewarded advert first,
     * the reserve interstitial when it cannot be loaded.
     */
    fun advertisementDialogCreate() {
        val adDialogView = View.inflate(this, R.layout.dialog_app_message, null)
        AdDialogBuilderReference(this).set(AlertDialog.Builder(this).setView(adDialogView).show())
        adDialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83C\uDFAB"
        adDialogView.findViewById<TextView>(R.id.messageTitle).text = getString(R.string.advertisementDialogTitle)
        adDialogView.findViewById<TextView>(R.id.messageContent).text = getString(R.string.advertisementDialogContent)
        val watchButton = adDialogView.findViewById<Button>(R.id.positiveButton)
        watchButton.text = getString(R.string.watchAdvert)
        watchButton.setOnClickListener {
            // Disabled at once, so a second tap cannot start another load.
            watchButton.isEnabled = false
            downloadRewardedAd(DownloadRewardedAdAdDialogBuilderReference(this))
        }
        adDialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener { adDialogBuilder.cancel() }
        adDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The dialog arrives as a property reference read with get(), so each callback sees the value
     * current when it runs.
     */
    private fun downloadRewardedAd(adDialog: KMutableProperty0<*>) {
        val rewardedAd = RewardedAd(this, getString(R.string.rewardedAdUnitId))
        rewardedAd.loadAd(adRequest(), object : RewardedAdLoadCallback() {
            // When loaded, the offer dialog is hidden, not cancelled, so the callbacks below can
            // still cancel it once the advert closes or fails.
            override fun onRewardedAdLoaded() {
                (adDialog.get() as AlertDialog).hide()
                rewardedAd.show(this@MainActivity, object : RewardedAdCallback() {
                    override fun onUserEarnedReward(reward: RewardItem) {
                        // The reward comes only from this callback; closing the advert before
                        // earning it gives nothing.
                        giveReward(GiveRewardAdDialogBuilderReference(this@MainActivity))
                    }

                    override fun onRewardedAdClosed() {
                        adDialogBuilderClosedReference(this@MainActivity).get().cancel()
                    }

                    override fun onRewardedAdFailedToShow(errorCode: Int) {
                        adDialogBuilderFailedToShowReference(this@MainActivity).get().cancel()
                    }
                })
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                // A failed load falls back to the interstitial, with the offer dialog still shown.
                downloadReserveAdvert(DownloadReserveAdvertAdDialogBuilderReference(this@MainActivity))
            }
        })
    }

    private fun downloadReserveAdvert(adDialog: KMutableProperty0<*>) {
        val interstitialAd = AdvertisementDialogInterstitialAdReference(this)
        interstitialAd.set(InterstitialAd(this))
        // Configured through ?. calls, so nothing is set or loaded while mInterstitialAd is null.
        mInterstitialAd?.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                (adDialog.get() as AlertDialog).hide()
                (interstitialAd.get() as InterstitialAd?)?.show()
            }

            override fun onAdClosed() {
                // Closing the interstitial gives the reward, however long it was watched.
                giveReward(GiveRewardAdDialogBuilderReference(this@MainActivity))
            }

            // No advert could load at all: the offer closes without a reward and a failure message
            // is shown.
            override fun onAdFailedToLoad(errorCode: Int) {
                (adDialog.get() as AlertDialog).cancel()
                val messageDialogView = View.inflate(this@MainActivity, R.layout.dialog_easy_message, null)
                val messageDialogBuilder = android.app.AlertDialog.Builder(this@MainActivity).setView(messageDialogView).show()
                messageDialogView.findViewById<TextView>(R.id.easyMessageContent).text = getString(R.string.advertisementFailed)
                messageDialogView.findViewById<Button>(R.id.easyMessageButton).setOnClickListener(SetListenersCancelListener(messageDialogBuilder))
                messageDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        mInterstitialAd?.loadAd(adRequest())
    }

    // The advert is watched once: its entry leaves the panels and every active habit gains a point.
    private fun giveReward(adDialog: KMutableProperty0<*>) {
        // This flag keeps loadHabits from adding the advert entry again.
        mainEditor.putBoolean(AppConstant.APP_CHECKER_ADVERTISEMENT_VIEWED, true).apply()
        val dataBaseHelper = DataBaseHelper(this)
        // Reads every habit fresh from the database and rewrites each active one with one more
        // insurance point, say 2 to 3, passing its other fields unchanged; inactive habits gain
        // nothing.
        for (habit in dataBaseHelper.getHabitList()) {
            if (habit.habitActiveState) {
                dataBaseHelper.userFail(habit.habitName, habit.insuranceLeft + 1, habit.completeDate, habit.previCompleteDate,
                    habit.todayHabitRelevance, habit.missCompleteFlag, habit.bottomDaysRowEvents)
            }
        }
        (adDialog.get() as AlertDialog).cancel()
        Toast.makeText(this, getString(R.string.advertisementReward), Toast.LENGTH_SHORT).show()
        // Reloading drops the advert entry from both panels before the ring is reset.
        loadHabits()
        setupMainScreen(true)
    }
}
