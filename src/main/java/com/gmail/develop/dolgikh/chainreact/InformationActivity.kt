/*
 * Shows a loading screen, then the FAQ list and the manual dialog, which opens by itself and
 * cannot be dismissed on the first start. connctionSuccess hides the dialog's choice buttons,
 * starts a progress imitation and builds the shared state of one download: storage number, storage
 * reference, one task slot and one done flag per file. The storage switcher and the download
 * starter both hold that state. DownloadManualContentSuccessListener marks files in it and, after
 * the last one, calls instructionSuccesfullyViewed, which counts the viewing and records the terms
 * agreement on a first start.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The FAQ and the manual. The manual is downloaded from the first storage that has it and shown
 * once every file is in. checkConnection is also called on a bare instance, so it uses only its
 * argument.
 */
class InformationActivity : AppCompatActivity() {

    val crashlytics = FirebaseCrashlytics.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_loading)
        // The coroutine suspends briefly before setting the real layout, leaving the main thread
        // free to show the loading screen first; the listeners are attached only once the views
        // they look up exist.
        GlobalScope.launch(Dispatchers.Main) {
            delay(1)
            setContentView(R.layout.activity_information)
            val faqDialogShower = FaqDialogShower(this@InformationActivity)
            findViewById<TextView>(R.id.faqQuestion1).setOnClickListener(FaqItemClickListener1(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion2).setOnClickListener(FaqItemClickListener2(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion3).setOnClickListener(FaqItemClickListener3(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion4).setOnClickListener(FaqItemClickListener4(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion5).setOnClickListener(FaqItemClickListener5(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion6).setOnClickListener(FaqItemClickListener6(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion7).setOnClickListener(FaqItemClickListener7(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion8).setOnClickListener(FaqItemClickListener8(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion9).setOnClickListener(FaqItemClickListener9(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion10).setOnClickListener(FaqItemClickListener10(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion11).setOnClickListener(FaqItemClickListener11(faqDialogShower))
            findViewById<TextView>(R.id.faqQuestion12).setOnClickListener(FaqItemClickListener12(faqDialogShower))
            // Opened from this button the dialog is cancelable and counts as no first start, so
            // viewing the manual adds to the count but never sets the agreement.
            findViewById<Button>(R.id.showManualButton).setOnClickListener { showManualDialog(false, false) }

            // The main screen sets both extras when the terms are not yet agreed; when they are
            // missing they read as false and no dialog opens by itself.
            val firstStart = intent.getBooleanExtra("firstStart", false)
            if (firstStart) {
                showManualDialog(true, intent.getBooleanExtra("v1Extention", false))
            }
        }
    }

    private fun showManualDialog(firstStart: Boolean, v1Extention: Boolean) {
        val manualDialogView = View.inflate(this, R.layout.dialog_manual, null)
        // Despite its name this holds the dialog already shown; the listeners close it through
        // this reference. On a first start back and outside taps cannot dismiss it.
        val manualDialogBuilder = AlertDialog.Builder(this).setView(manualDialogView).setCancelable(!firstStart).show()
        val positiveButton = manualDialogView.findViewById<Button>(R.id.positiveButton)
        val negativeButton = manualDialogView.findViewById<Button>(R.id.negativeButton)
        val neutralButton = manualDialogView.findViewById<Button>(R.id.neutralButton)
        positiveButton.setOnClickListener(ShowManualClickListener(this, manualDialogView,
            manualDialogView.findViewById(R.id.noInternetConnectionTextView), negativeButton, firstStart, v1Extention,
            manualDialogView.findViewById(R.id.separatorBottom), this,
            manualDialogView.findViewById(R.id.downloadManualExplanationTextView), manualDialogBuilder,
            positiveButton, neutralButton))
        negativeButton.setOnClickListener(ShowManualCancelListener(manualDialogBuilder))
        neutralButton.setOnClickListener(OpenReserveManualSiteListener(this, this, v1Extention, firstStart, manualDialogBuilder))
        manualDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    @Suppress("DEPRECATION")
    fun checkConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    // Starts the download of all manual files from the first storage, with a progress imitation
    // that the real progress overtakes.
    fun connctionSuccess(manualDialogBuilder: AlertDialog, manualDialogView: View, firstStart: Boolean, context: Context,
                         positiveButton: Button, negativeButton: Button, neutralButton: Button, v1Extention: Boolean) {
        // Both choice buttons vanish for the rest of the download, so neither can be pressed again
        // while it runs.
        positiveButton.visibility = View.GONE
        neutralButton.visibility = View.GONE
        val processBar = manualDialogView.findViewById<ProgressBar>(R.id.downloadManualProgressBar)
        // Adds 1 every 300 ms for 90 steps, so without cancellation the bar gains 90 over 27
        // seconds and then stops; the success listener cancels it once every file is in.
        val progressImitation = GlobalScope.launch(Dispatchers.Main) {
            repeat(90) {
                delay(300)
                processBar.incrementProgressBy(1)
            }
        }
        // Mutable holders let the switcher and the starter share one storage number, starting at
        // 0, and one reference, so a change made by either is seen by the other.
        val activeStorageNum = Ref.IntRef()
        val storageRef = Ref.ObjectRef<StorageReference>()
        storageRef.element = FirebaseStorage.getInstance(MANUAL_STORAGES[0]).reference
        // One slot per manual file, shared by the switcher and the starter; every slot starts as
        // null.
        val downloadTaskArray = arrayOfNulls<StorageTask<FileDownloadTask.TaskSnapshot>>(MANUAL_FILES_COUNT)
        val setReserveStorage = ReserveStorageSwitcher(activeStorageNum, storageRef, downloadTaskArray, manualDialogView,
            negativeButton, neutralButton, progressImitation)
        // Every language other than Russian gets the English manual.
        val userLanguage = if (Locale.getDefault().language == "ru") "ru" else "en"
        // One done flag per file, all false at first; each success listener sets only its own
        // index.
        val starter = DownloadManualContentStarter(this, Array(MANUAL_FILES_COUNT) { false }, activeStorageNum,
            storageRef, userLanguage, downloadTaskArray, context, processBar, progressImitation, manualDialogView,
            firstStart, manualDialogBuilder, v1Extention, setReserveStorage)
        // The switcher and the starter refer to each other, so this back reference is set only
        // after both exist and before the starter runs.
        setReserveStorage.starter = starter
        starter()
    }

    // Counts the viewings of the manual; viewing it on the first start is the terms agreement.
    fun instructionSuccesfullyViewed(context: Context, v1Extention: Boolean, firstStart: Boolean) {
        // A missing count reads as 0, so the first viewing stores 1.
        val storage = context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)
        val editor = storage.edit()
        editor.putInt(AppConstant.APP_STORAGE_MANUAL_WATCH_COUNT, storage.getInt(AppConstant.APP_STORAGE_MANUAL_WATCH_COUNT, 0) + 1)
        if (firstStart) {
            // The main screen sends the user to the manual on every start until this flag is set.
            editor.putBoolean(AppConstant.APP_CHECKER_APP_TERMS_AGREEMENT, true)
        }
        editor.apply()
    }

    override fun onBackPressed() {
        // The main screen finishes itself when it opens this one, so going back starts it anew.
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Sizes both the task array and the done-flag array; the download counts as finished only
         * when that many flags are set.
         */
        const val MANUAL_FILES_COUNT = 32
        // The storage and its two reserves, tried in this order.
        val MANUAL_STORAGES = arrayOf("gs://manual-storage", "gs://manual-storage-reserve1", "gs://manual-storage-reserve2")
    }
}
