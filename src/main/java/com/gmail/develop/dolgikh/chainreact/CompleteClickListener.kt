/*
 * Reacts to a click by reading the counter TextView of MainActivity. If the counter shows the
 * insurance sign and checkConnection passes, the ring and counter animate, a sound plays and the
 * advertisement dialog opens, unless one is already showing; without a connection only a brief
 * animation and a toast follow. If the counter uses the light_font color, the count is raised by
 * one and written through DataBaseHelper.userComplete, and only on success is it copied into
 * activity.singleHabitElement. After that, a count of exactly 7 or 14 may open a one-off rate-app
 * dialog, gated by flags saved through activity.mainEditor.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.net.Uri
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * The caller supplies both animations and the sound; completeSound is a SoundPool sample id that
 * is passed straight to play.
 */
class CompleteClickListener(
    private val activity: MainActivity,
    private val ringUserCompleteMovementAnimation: Animation,
    private val soundPool: SoundPool,
    private val completeSound: Int,
    private val ringInsurCompleteMovementAnimation: Animation
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val counterTextView = activity.findViewById<TextView>(R.id.completeCounterTextView)
        // The text test runs before the color test, so the insurance sign wins whatever its color,
        // and a counter that matches neither test ignores the tap.
        if (counterTextView.text == "\uD83C\uDFAB") { //"insurance" sign
            // The advertisement path runs only when checkConnection returns true; otherwise the
            // user gets a short animation and a toast.
            if (InformationActivity().checkConnection(activity.applicationContext)) {
                // adDialogBuilder is lateinit and may not be set yet
                val adDialogShowing = try {
                    activity.adDialogBuilder.isShowing
                } catch (e: UninitializedPropertyAccessException) {
                    false
                }
                // Without this return, every extra tap while the ad dialog is open would replay
                // the sound and call advertisementDialogCreate again.
                if (adDialogShowing) return
                activity.findViewById<ImageView>(R.id.mainRing)
                    .startAnimation(ringUserCompleteMovementAnimation)
                activity.findViewById<TextView>(R.id.completeCounterTextView)
                    .startAnimation(ringUserCompleteMovementAnimation)
                soundPool.play(completeSound, 1f, 1f, 1, 0, 1f)
                activity.advertisementDialogCreate()
            } else {
                activity.findViewById<ImageView>(R.id.mainRing)
                    .startAnimation(ringInsurCompleteMovementAnimation)
                activity.findViewById<TextView>(R.id.completeCounterTextView)
                    .startAnimation(ringInsurCompleteMovementAnimation)
                // The animation is cut off after 100 ms, so only its start shows; both views are
                // looked up again inside the delayed block.
                Handler().postDelayed(
                    {
                        activity.findViewById<ImageView>(R.id.mainRing)
                            .clearAnimation()
                        activity.findViewById<TextView>(R.id.completeCounterTextView)
                            .clearAnimation()
                    }, 100
                )
                Toast.makeText(
                    activity,
                    activity.applicationContext.getString(R.string.NoInternetConnection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (counterTextView.currentTextColor == ContextCompat.getColor(activity, R.color.light_font)) {
            // The counter must hold a plain integer: a displayed "6" yields 7, and non-numeric
            // text would throw NumberFormatException here.
            val userClickCount = counterTextView.text.toString().toInt() + 1

            val completeDate = activity.singleHabitElement.completeDate
            // Marks today in the day row by writing C or c at index 1, keeping the case of the
            // letter already there, so "xAxx" becomes "xCxx" and "xaxx" becomes "xcxx"; a row
            // shorter than two characters makes this index access throw.
            val todayInCaps =
                if (Character.isUpperCase(activity.singleHabitElement.bottomDaysRowEvents[1])) {
                    "C"
                } else {
                    "c"
                }
            val bottomDaysRowEventsFirst =
                activity.singleHabitElement.bottomDaysRowEvents.substring(0, 1)
            val bottomDaysRowEventsLast =
                activity.singleHabitElement.bottomDaysRowEvents.substring(2)

            val bottomDaysRowEventsNew = bottomDaysRowEventsFirst + todayInCaps + bottomDaysRowEventsLast

            // A new helper is created on each click, and its Boolean result alone decides whether
            // any in-memory state changes.
            val dataBaseHelper = DataBaseHelper(activity)
            // completeDate is read before the write, passed here as the previous completion date
            // and later kept in previCompleteDate.
            val userComplete = dataBaseHelper.userComplete(
                activity.singleHabitElement.habitName,
                userClickCount,
                activity.todayDate,
                completeDate,
                false,
                bottomDaysRowEventsNew
            )
            // singleHabitElement changes only after the database accepts the write, so memory and
            // storage stay in step.
            if (userComplete) {
                activity.singleHabitElement.completeDate = activity.todayDate
                activity.singleHabitElement.previCompleteDate = completeDate
                activity.singleHabitElement.bottomDaysRowEvents = bottomDaysRowEventsNew
                activity.singleHabitElement.habitCount = userClickCount
                activity.singleHabitElement.todayHabitRelevance = false
                counterTextView.text = userClickCount.toString()
                activity.findViewById<ImageView>(R.id.mainRing)
                    .startAnimation(ringUserCompleteMovementAnimation)
                activity.findViewById<TextView>(R.id.completeCounterTextView)
                    .startAnimation(ringUserCompleteMovementAnimation)
                soundPool.play(completeSound, 1f, 1f, 1, 0, 1f)
                // setSpecialRing and refreshItem run last, so they see the element already
                // updated.
                activity.setSpecialRing("completed")
                activity.refreshItem(activity.singleHabitElement)
                // The 7-completion prompt needs the count to be exactly 7 and its flag key to be
                // absent, so completions past 7 never reopen it.
                if (!activity.strorageFileExemp.contains(AppConstant.APP_CHECKER_Rate7AppFlag) && userClickCount == 7) {
                    // attachToRoot is false, so the dialog, not the focused view, becomes the
                    // parent of the inflated layout.
                    val askRateAppDialog = activity.layoutInflater.inflate(
                        R.layout.dialog_ask_rate_app,
                        activity.currentFocus as ViewGroup?,
                        false
                    )
                    val alertDialogBuilder = AlertDialog.Builder(activity).setView(askRateAppDialog)
                    val alertDialog = alertDialogBuilder.show()
                    val rateAppDialogText =
                        askRateAppDialog.findViewById<TextView>(R.id.rateAppDialogTextView)
                    rateAppDialogText.text =
                        activity.applicationContext.getString(R.string.completes7RateApp)
                    // A transparent window background lets only the inflated layout's own
                    // background show.
                    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Later only dismisses and writes no flag, so the 14-completion prompt can
                    // still appear.
                    askRateAppDialog.findViewById<Button>(R.id.laterButton).setOnClickListener {
                        alertDialog.dismiss()
                    }
                    // Yes sets only the 7 flag, then opens the app's store page through a market:
                    // URI, leaving the 14 prompt enabled.
                    askRateAppDialog.findViewById<Button>(R.id.yesGoodButton).setOnClickListener {
                        activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate7AppFlag, true).apply()
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.gmail.develop.dolgikh.chainreact")
                            )
                        )
                    }
                    // Already-did-it replaces the text with a thank-you, hides every button and
                    // the icon, closes the dialog after 1000 ms and sets both flags, so neither
                    // prompt returns.
                    askRateAppDialog.findViewById<Button>(R.id.alreadyDidItButton)
                        .setOnClickListener {
                            askRateAppDialog.findViewById<TextView>(R.id.rateAppDialogTextView).text =
                                activity.applicationContext.getString(R.string.thank)
                            askRateAppDialog.findViewById<TextView>(R.id.rateAppDialogTextView).gravity =
                                Gravity.CENTER
                            askRateAppDialog.findViewById<Button>(R.id.alreadyDidItButton).visibility =
                                View.GONE
                            askRateAppDialog.findViewById<Button>(R.id.yesGoodButton).visibility =
                                View.GONE
                            askRateAppDialog.findViewById<Button>(R.id.laterButton).visibility =
                                View.GONE
                            askRateAppDialog.findViewById<TextView>(R.id.dialogIcon).visibility =
                                View.GONE
                            Handler().postDelayed(
                                {
                                    alertDialog.dismiss()
                                }, 1000
                            )
                            activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate7AppFlag, true).apply()
                            activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate14AppFlag, true).apply()
                        }
                }
                // The 14-completion prompt uses the same gating; a count cannot be both 7 and 14,
                // so at most one prompt opens per click.
                if (!activity.strorageFileExemp.contains(AppConstant.APP_CHECKER_Rate14AppFlag) && userClickCount == 14) {
                    val askRateAppDialog = activity.layoutInflater.inflate(
                        R.layout.dialog_ask_rate_app,
                        activity.currentFocus as ViewGroup?,
                        false
                    )
                    val alertDialogBuilder = AlertDialog.Builder(activity).setView(askRateAppDialog)
                    val alertDialog = alertDialogBuilder.show()
                    val rateAppDialogText =
                        askRateAppDialog.findViewById<TextView>(R.id.rateAppDialogTextView)
                    rateAppDialogText.text =
                        activity.applicationContext.getString(R.string.completes14RateApp)

                    // Here the later button shows the no string, and unlike in the 7 prompt,
                    // pressing it sets both flags for good.
                    val laterButton = askRateAppDialog.findViewById<Button>(R.id.laterButton)
                    laterButton.text = activity.applicationContext.getString(R.string.no)

                    askRateAppDialog.findViewById<Button>(R.id.laterButton).setOnClickListener {
                        alertDialog.dismiss()
                        activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate14AppFlag, true).apply()
                        activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate7AppFlag, true).apply()
                    }
                    askRateAppDialog.findViewById<Button>(R.id.yesGoodButton).setOnClickListener {
                        activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate14AppFlag, true).apply()
                        activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate7AppFlag, true).apply()
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.gmail.develop.dolgikh.chainreact")
                            )
                        )
                    }
                    // Unlike in the 7 prompt, the icon stays visible while the thank-you shows for
                    // 1000 ms.
                    askRateAppDialog.findViewById<Button>(R.id.alreadyDidItButton)
                        .setOnClickListener {
                            askRateAppDialog.findViewById<TextView>(R.id.rateAppDialogTextView).text =
                                activity.applicationContext.getString(R.string.thank)
                            askRateAppDialog.findViewById<Button>(R.id.alreadyDidItButton).visibility =
                                View.GONE
                            askRateAppDialog.findViewById<Button>(R.id.yesGoodButton).visibility =
                                View.GONE
                            askRateAppDialog.findViewById<Button>(R.id.laterButton).visibility =
                                View.GONE
                            Handler().postDelayed(
                                {
                                    alertDialog.dismiss()
                                }, 1000
                            )
                            activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate7AppFlag, true).apply()
                            activity.mainEditor.putBoolean(AppConstant.APP_CHECKER_Rate14AppFlag, true).apply()
                        }
                }
            } else {
                // After a failed write nothing changes in memory or on screen; the user sees an
                // error toast and a non-fatal exception is recorded.
                Toast.makeText(
                    activity,
                    activity.applicationContext.getString(R.string.error),
                    Toast.LENGTH_SHORT
                ).show()
                activity.crashlytics.recordException(RuntimeException("User complete error 1"))
            }
        }
    }
}
