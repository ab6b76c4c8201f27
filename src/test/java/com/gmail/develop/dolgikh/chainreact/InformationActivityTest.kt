/*
 * Robolectric tests of the FAQ dialogs and of the manual download with its fallbacks. Each test
 * points FirebaseStorage at a fresh temporary folder, where fillStorage lays out one storage's
 * manual; which storages are filled decides whether the main storage serves the files, a reserve
 * takes over through the storage switch, or the reserve site is offered. Every file holds text
 * naming its storage and index, so a downloaded file shows where it came from.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.gmail.develop.dolgikh.chainreact.TestApp.context
import com.gmail.develop.dolgikh.chainreact.TestApp.idle
import com.gmail.develop.dolgikh.chainreact.TestApp.start
import com.gmail.develop.dolgikh.chainreact.TestApp.storage
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InformationActivityTest {

    @get:Rule
    val storages = TemporaryFolder()

    @Before
    fun setUp() {
        // Set before each test and cleared after, so one test's folder never leaks into the next.
        System.setProperty(FirebaseStorage.ROOT_PROPERTY, storages.root.path)
    }

    @After
    fun tearDown() {
        System.clearProperty(FirebaseStorage.ROOT_PROPERTY)
    }

    /** Puts the 32 files of the manual into the storage of the given number (0 is the main one). */
    private fun fillStorage(number: Int) {
        val folder = File(storages.root, InformationActivity.MANUAL_STORAGES[number].removePrefix("gs://") + "/manual_content/en")
        folder.mkdirs()
        for (i in 0 until InformationActivity.MANUAL_FILES_COUNT) {
            // Indices 0 to 12 give 13 pages, 13 and 16 to 27 give 13 images, and 14, 15 and 28 to
            // 31 give 6 videos; for example i = 14 gives content_14.mp4.
            val name = when (i) {
                in 0..12 -> "manual_$i.html"
                13, in 16..27 -> "content_$i.png"
                else -> "content_$i.mp4"
            }
            File(folder, name).writeText("storage $number file $i")
        }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun downloadManual(): Dialog {
        val information = start(InformationActivity::class.java)
        information.findViewById<Button>(R.id.showManualButton).performClick()
        val manual = dialog()
        manual.findViewById<Button>(R.id.positiveButton).performClick()
        // idle() runs several times so downloads started from other downloads' callbacks,
        // including a restart from a reserve storage, also finish before the dialog is checked.
        repeat(4) { idle() }
        return manual
    }

    private fun Dialog.manualShown() = findViewById<WebView>(R.id.manualWebView).visibility == View.VISIBLE

    @Test
    fun eachFaqItemShowsItsQuestionAndAnswer() {
        val information = start(InformationActivity::class.java)
        information.findViewById<TextView>(R.id.faqQuestion7).performClick()
        val faq = dialog()
        assertEquals(context.getString(R.string.InformationQuestion7), faq.findViewById<TextView>(R.id.questionContent).text.toString())
        assertEquals(context.getString(R.string.InformationAnswer7), faq.findViewById<TextView>(R.id.answerContent).text.toString())
        faq.findViewById<Button>(R.id.positiveButton).performClick()
        assertFalse(faq.isShowing)
    }

    @Test
    fun theManualIsDownloadedAndShown() {
        fillStorage(0)
        val manual = downloadManual()
        assertTrue(manual.manualShown())
        val page = File(context.filesDir, "manual_0.html")
        assertEquals("storage 0 file 0", page.readText())
        assertEquals("file://" + page.path, shadowOf(manual.findViewById<WebView>(R.id.manualWebView)).lastLoadedUrl)
        // Showing the manual counts one view; the terms flag stays off because this is not a first
        // start.
        assertEquals(1, storage.getInt(AppConstant.APP_STORAGE_MANUAL_WATCH_COUNT, 0))
        assertFalse(storage.getBoolean(AppConstant.APP_CHECKER_APP_TERMS_AGREEMENT, false))
    }

    @Test
    fun anEmptyStorageIsReplacedByTheNextReserve() {
        fillStorage(1)
        val manual = downloadManual()
        assertTrue(manual.manualShown())
        // The last file carries storage 1's text, so the set came from the reserve after storage 0
        // failed.
        assertEquals("storage 1 file 31", File(context.filesDir, "content_31.mp4").readText())
        assertEquals(1, storage.getInt(AppConstant.APP_STORAGE_MANUAL_WATCH_COUNT, 0))
    }

    @Test
    fun withNoStorageTheReserveSiteIsOfferedAndOpeningItCountsAsViewed() {
        // With every storage empty each one fails in turn, until the dialog hides the manual and
        // shows the reserve-site button.
        val manual = downloadManual()
        assertFalse(manual.manualShown())
        val reserveSite = manual.findViewById<Button>(R.id.neutralButton)
        assertEquals(View.VISIBLE, reserveSite.visibility)
        reserveSite.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        assertEquals(1, storage.getInt(AppConstant.APP_STORAGE_MANUAL_WATCH_COUNT, 0))
    }

    @Test
    fun onTheFirstStartTheManualOpensAndViewingItIsTheTermsAgreement() {
        fillStorage(0)
        // Without returningUser the main screen treats this as a first start and launches the
        // information screen with the firstStart extra, which is passed on here.
        start(MainActivity::class.java)
        val firstStart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(firstStart.getBooleanExtra("firstStart", false))
        start(InformationActivity::class.java, firstStart)
        // On a first start the manual dialog is already open, so its positive button is pressed
        // directly.
        dialog().findViewById<Button>(R.id.positiveButton).performClick()
        repeat(4) { idle() }
        assertTrue(dialog().manualShown())
        assertTrue(storage.getBoolean(AppConstant.APP_CHECKER_APP_TERMS_AGREEMENT, false))
    }
}
