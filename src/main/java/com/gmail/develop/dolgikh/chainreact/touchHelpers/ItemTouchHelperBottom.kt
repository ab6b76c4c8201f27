/*
 * Turns the bottom habit list into a touch-driven list: a long-press drag reorders habits, and a
 * rightward swipe opens a description dialog instead of removing the row. Drags swap entries in
 * the shared habitList, notify both the bottom and side adapters, and write positions to the
 * database only once the gesture ends in clearView. A swipe is drawn at half the finger's
 * distance; past a threshold it vibrates, opens the dialog, snaps the row back and locks further
 * swipe drawing. The lock lifts once a finger-up from the touch listener and a zero offset have
 * both been seen. From the dialog the habit can be deleted or handed to the edit screen.
 */
package com.gmail.develop.dolgikh.chainreact.touchHelpers

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gmail.develop.dolgikh.chainreact.AppConstant
import com.gmail.develop.dolgikh.chainreact.DataBaseHelper
import com.gmail.develop.dolgikh.chainreact.EditHabitActivity
import com.gmail.develop.dolgikh.chainreact.MainActivity
import com.gmail.develop.dolgikh.chainreact.R
import com.gmail.develop.dolgikh.chainreact.SingleHabitElement
import com.gmail.develop.dolgikh.chainreact.adapters.BottomPanelAdapter
import com.gmail.develop.dolgikh.chainreact.adapters.SidePanelAdapter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Collections

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Gesture callback over habitList, which is shared with both adapters, so every index it uses is
 * an adapter position in that list. Context must be a MainActivity, because delete and edit cast
 * it to one.
 */
@Suppress("DEPRECATION")
class ItemTouchHelperBottom(
    private val bottomPanelLayoutManager: LinearLayoutManager,
    var sideAdapter: SidePanelAdapter, var bottomAdapter: BottomPanelAdapter,
    private val todayDate: String, private val context: Context,
    val habitList: ArrayList<SingleHabitElement>
) : ItemTouchHelper.Callback() {

    /**
     * Set by any successful swap in onMove and cleared in clearView, so positions are written to
     * the database once per drag rather than once per swap.
     */
    private var dragged: Boolean = false
    /**
     * Set on finger-up so the next convertToAbsoluteDirection returns 0, which keeps a swipe from
     * ever completing and sends the row back.
     */
    private var swipeBack = false
    /**
     * Set on finger-up or cancel; onChildDraw needs it together with a zero dX before it unlocks
     * swipe drawing again.
     */
    private var fingerUpDetected = true
    /**
     * False from the moment a swipe crosses the threshold until it is reset; while false, the row
     * gets no swipe translation and long-press drag is off.
     */
    private var reachZeroPosition = true
    /**
     * Fill behind the swiped row; it starts green and gets a new random colour each time the swipe
     * returns to zero.
     */
    private var substrateColor = Color.GREEN

    private val icon: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.icon_habit_description)

    /**
     * Pixels per dp, used to scale the substrate's corner radius.
     */
    private val factorDP = context.resources.displayMetrics.density

    /**
     * Rows can be dragged up or down and swiped only to the right.
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.RIGHT
        )
    }

    /**
     * The move is applied here by hand, and false is returned, so ItemTouchHelper does not run its
     * own onMoved step.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {

        // Anchors the first fully visible row and its offset so the swap can be followed by a
        // scroll back to the same place. Example: decorated top 40 minus a top decoration of 8
        // gives offset 32.
        val position = bottomPanelLayoutManager.findFirstCompletelyVisibleItemPosition()
        var deltaTop = 0

        if (position >= 0) {

            val positionView = bottomPanelLayoutManager.findViewByPosition(position)

            val topView = bottomPanelLayoutManager.getDecoratedTop(positionView!!)
            deltaTop = topView - bottomPanelLayoutManager.getTopDecorationHeight(positionView)
        }

        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition

        // Rows marked "advertisement" can never be a drop target.
        if (habitList[toPosition].completeDate == "advertisement") {
            return false
        }

        // The position fields are swapped with the elements, so each element's position matches
        // its new index when clearView saves the list.
        habitList[fromPosition].position = toPosition
        habitList[toPosition].position = fromPosition

        Collections.swap(habitList, fromPosition, toPosition)

        bottomAdapter.notifyItemMoved(fromPosition, toPosition)
        sideAdapter.notifyItemMoved(fromPosition, toPosition)

        dragged = true

        if (position >= 0) {
            // Restores the anchored row at its earlier offset; without this the list can jump when
            // the moved row is the first visible one.
            bottomPanelLayoutManager.scrollToPositionWithOffset(position, deltaTop)
        }

        return false
    }

    /**
     * Long-press drag is blocked while a swipe has fired and not yet been reset.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return reachZeroPosition
    }

    /**
     * Returning 0 once after finger-up tells ItemTouchHelper there is no swipe direction, so the
     * row animates back and onSwiped has nothing to act on.
     */
    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        if (swipeBack) {
            swipeBack = false
            return 0
        }

        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    /**
     * Left empty because swipes are cancelled through convertToAbsoluteDirection and never remove
     * a row.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onChildDraw(
        canvas: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Only swipes get the custom drawing; drags take the else branch.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Reinstalled on every swipe frame, which also resets the listener's move counter to
            // null.
            setFingerUpListener(recyclerView)

            // The row moves at half the finger's distance, so the 150 px threshold is reached at
            // dX 300.
            val resultedDX = dX / 2
            val deletingThreshold = 150

            drawSubstrate(canvas, viewHolder)

            // Unlocks only after a finger-up has been seen and the row is fully back at zero, and
            // picks the colour for the next swipe.
            if (fingerUpDetected && dX == 0f) {
                reachZeroPosition = true
                substrateColor = getRandomSuitableColor()
            }

            if (reachZeroPosition) {
                // Below the threshold the row follows the halved offset. At or above it the offset
                // is clamped to 150 and the dialog sequence fires once, because reachZeroPosition
                // drops to false.
                if (resultedDX < deletingThreshold) {

                    //config user swipe
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        resultedDX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )

                } else {

                    // setup out of bounds value
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        deletingThreshold.toFloat(),
                        dY,
                        actionState,
                        isCurrentlyActive
                    )

                    // simple vibration to give impression user swipe
                    vibrate(context)

                    //work with habit Element
                    GlobalScope.launch(Dispatchers.Main) {
                        // Runs the dialog in a later main-thread task, not inside the draw call;
                        // adapterPosition is read when the task runs.
                        openDescriptionDialog(context, viewHolder.adapterPosition)
                    }

                    // animate this view to origin position
                    val oa = ObjectAnimator.ofFloat(viewHolder.itemView, "translationX", 0f)
                    oa.duration = 200L
                    oa.start()

                    //stop all next user drawing
                    fingerUpDetected = false
                    // With both flags false, later frames draw only the substrate until the
                    // listener reports finger-up and dX returns to 0.
                    reachZeroPosition = false
                }
            }

        } else {
            // Clears any pending swipe cancel so it cannot suppress a later swipe after a drag.
            swipeBack = false
            super.onChildDraw(
                canvas, recyclerView,
                viewHolder, dX, dY, actionState, isCurrentlyActive
            )
        }
    }

    /**
     * Builds a pastel colour: one random channel is 255, a second is in [120, 150), and the third
     * is in [120, 255), since nextInt excludes its upper bound. Example: case 2 with nextBoolean
     * true gives green 255, red 120 to 149 and blue 120 to 254.
     */
    private fun getRandomSuitableColor(): Int {

        var red = 255
        var green = 255
        var blue = 255
        val colorWeight = 255
        val killColorFixed = 120
        val killColorRandom = 30
        val killColorSumFixed = 120
        val killColorSumRandom = 135

        // nextInt(1, 4) returns 1, 2 or 3, so one of the branches always runs and no channel is
        // left at its starting 255 except the one chosen.
        when (Random.nextInt(1, 4)) {
            1 -> {
                red = colorWeight
                if (Random.nextBoolean()) {
                    green = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    blue = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                } else {
                    blue = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    green = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                }
            }
            2 -> {
                green = colorWeight
                if (Random.nextBoolean()) {
                    red = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    blue = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                } else {
                    blue = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    red = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                }
            }
            3 -> {
                blue = colorWeight
                if (Random.nextBoolean()) {
                    red = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    green = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                } else {
                    green = Random.nextInt(killColorFixed, killColorFixed + killColorRandom)
                    red = Random.nextInt(
                        killColorSumFixed,
                        killColorSumFixed + killColorSumRandom
                    )
                }
            }
        }

        return Color.rgb(red, green, blue)

    }

    @Suppress("DEPRECATION")
    private fun vibrate(context: Context) {
        // A 75 ms one-shot; API 26 and above use VibrationEffect, and older versions use the
        // deprecated duration overload.
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val duration: Long = 75
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(duration)
        }
    }

    private fun openDescriptionDialog(context: Context, currentHabitPosition: Int) {

        // currentHabitPosition indexes both habitList and the database lookup in
        // showHabitInformation, so the list must still be in the order it was saved in.
        val habitElement = habitList[currentHabitPosition]

        @SuppressLint("InflateParams")
        val dialogView = View.inflate(context, R.layout.dialog_habit_description, null)
        val dialog =
            AlertDialog.Builder(context)
                .setView(dialogView)
                .show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val habitName = habitElement.habitName
        val habitStartDate = habitElement.habitStartDate
        val habitIcon = habitElement.habitIcon
        val habitActiveState = habitElement.habitActiveState
        // Only the text before the first '-' is parsed; toBoolean is true only for "true" in any
        // case. Example: "true-x" gives true, and "1-x" gives false.
        val missCompleteFlag = habitElement.missCompleteFlag.substringBefore('-').toBoolean()

        //setup layout TextViews
        val insuranceNum =
            showHabitInformation(
                habitName,
                habitIcon,
                missCompleteFlag,
                habitStartDate,
                dialogView,
                currentHabitPosition,
                habitActiveState
            )

        // Inactive habits lose the edit button; delete stays available for every habit.
        if (habitActiveState) {

            //edit button listener
            dialogView.findViewById<ImageButton>(R.id.AD_EditButton).setOnClickListener {
                editHabitAttempt(habitElement, insuranceNum, currentHabitPosition)
            }

        } else {
            dialogView.findViewById<ImageButton>(R.id.AD_EditButton).visibility = View.GONE
        }

        //delete button listener
        dialogView.findViewById<ImageButton>(R.id.AD_DeleteButton).setOnClickListener {

            @SuppressLint("InflateParams")
            val messageDialogView = View.inflate(context, R.layout.dialog_app_message, null)
            val messageDialog =
                AlertDialog.Builder(context)
                    .setView(messageDialogView)
                    .show()

            val messageText = context.getString(R.string.DeleteHabit) + " \"" + habitName + "\"?"

            messageDialogView.findViewById<TextView>(R.id.messageContent).text = messageText
            messageDialogView.findViewById<TextView>(R.id.messageIcon).text = "\uD83D\uDDD1"
            messageDialogView.findViewById<TextView>(R.id.messageTitle).text =
                context.getString(R.string.Deleting)

            messageDialogView.findViewById<Button>(R.id.positiveButton).text =
                context.getString(android.R.string.yes)
            messageDialogView.findViewById<Button>(R.id.positiveButton).setOnClickListener {

                val db = DataBaseHelper(context)
                // The database row is found by habit name, while the list entry is removed by
                // index; both refer to the same habit only while names and order agree.
                val deleteState = db.deleteHabit(habitName)
                if (deleteState) {

                    //close information dialog
                    dialog.dismiss()

                    //close confirm message dialog (this)
                    messageDialog.cancel()

                    //remove habit from model
                    habitList.removeAt(currentHabitPosition)

                    //update mainWindow recyclerView
                    bottomAdapter.notifyItemRemoved(currentHabitPosition)
                    // The side panel is rebuilt entirely, while the bottom panel gets a
                    // single-item removal animation.
                    sideAdapter.notifyDataSetChanged()

                    //update position information into model (just rebased data)
                    for (i in currentHabitPosition until habitList.size) {
                        // Only entries after the removed one shift down. Example: deleting index 2
                        // of 5 moves former indices 3 and 4 to positions 2 and 3, and those
                        // positions are then saved.
                        habitList[i].position = i
                    }
                    DataBaseHelper(context).applyNewPositions(habitList)

                    //update user action into UI
                    (context as MainActivity).setupMainScreen(true)

                    val feedBackHabit = context.getString(R.string.Habit)
                    val feedBackDeleted = context.getString(R.string.deleted)
                    val feedBackMessage = "$feedBackHabit \"$habitName\" $feedBackDeleted"

                    Toast.makeText(
                        context,
                        feedBackMessage, Toast.LENGTH_SHORT
                    ).show()

                } else {

                    //close confirm message dialog
                    messageDialog.cancel()

                    val feedBackDeleteFailed = context.getString(R.string.DeleteHabitFailed)
                    val feedBackMessage = "$feedBackDeleteFailed \"$habitName\""

                    Toast.makeText(
                        context,
                        feedBackMessage,
                        Toast.LENGTH_SHORT
                    ).show()

                }

            }

            messageDialogView.findViewById<Button>(R.id.negativeButton).text =
                context.getString(android.R.string.cancel)
            messageDialogView.findViewById<Button>(R.id.negativeButton).setOnClickListener {
                //close confirm message dialog
                messageDialog.cancel()
            }

            messageDialogView.findViewById<View>(R.id.dialogIndicator)
                .setBackgroundResource(R.drawable.indicator_yellow)

            messageDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Paints a rounded rectangle over the row's full bounds, with a 6 dp radius, in
     * substrateColor, and draws the description icon on it. The row is translated over this by the
     * halved swipe offset.
     */
    private fun drawSubstrate(c: Canvas, viewHolder: RecyclerView.ViewHolder) {

        //draw substrate
        val itemView = viewHolder.itemView
        val bounds = RectF(
            itemView.left.toFloat(), itemView.top.toFloat(),
            itemView.right.toFloat(), itemView.bottom.toFloat()
        )
        val paint = Paint()
        paint.color = substrateColor

        val dispersion = 6
        c.drawRoundRect(
            bounds, dispersion * factorDP,
            dispersion * factorDP, paint
        )

        //draw icon
        val margin = 55
        // The icon is 110 px square, from left+20 to left+130, and centred vertically. Example: a
        // row spanning 100 to 300 gives icon bounds 145 to 255.
        val top: Int = itemView.top + (itemView.bottom - itemView.top) / 2 - margin
        icon?.setBounds(
            itemView.left + 20,
            top,
            itemView.left + 130,
            top + margin * 2
        )
        icon?.draw(c)

    }

    /**
     * Decides whether a lift counts as a finger-up. A counter starts at null, the first MOVE sets
     * it true, and a second MOVE sets it false. UP or CANCEL is accepted only before that second
     * MOVE. Because onChildDraw reinstalls the listener on every swipe frame, the counter restarts
     * often.
     */
    private fun setFingerUpListener(recyclerView: RecyclerView) {

        // shared between touch events of this listener
        var moveFinger: Boolean? = null

        recyclerView.setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_MOVE) {
                // The true check runs before the null check, so a single MOVE event advances the
                // counter by only one step.
                if (moveFinger == true) {
                    moveFinger = false
                }
                if (moveFinger == null) {
                    moveFinger = true
                }
            }

            if (moveFinger != false) {
                if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {

                    fingerUpDetected = true
                    swipeBack = true

                }
            }

            // Returning false never consumes the event, so RecyclerView and ItemTouchHelper still
            // receive every touch.
            false
        }
    }

    /**
     * Fills the description dialog and returns descriptionInformation[1]. The list is read as [0]
     * description, [1] raw maximum insurance, [2] complete repeating and [3] insurance repeating.
     */
    private fun showHabitInformation(
        habitName: String, habitIcon: String,
        missCompleteFlag: Boolean, habitStartDate: String, dialogView: View,
        currentHabitPosition: Int, habitActiveState: Boolean
    ): String {

        val db = DataBaseHelper(context)

        val descriptionInformation = db.getInformation(currentHabitPosition)

        /** setup ads banner [app config]*/

        val appRestore =
            context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)

        // When the disable-ads preference is set, the banner is hidden and no request is made.
        val serviceMode = appRestore.getBoolean(AppConstant.APP_PREF_DISABLE_ADS, false)
        if (!serviceMode) {

            // Defaults to true, so without a stored choice the request carries AdMob's "npa" extra
            // for non-personalized ads.
            val storageAdsFlag = appRestore.getBoolean(AppConstant.APP_STORAGE_AD_NON_PERSONALIZED_STATUS, true)
            if (storageAdsFlag) {

                val extras = Bundle()
                extras.putString("npa", "1")

                val adRequest =
                    AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

                dialogView.findViewById<AdView>(R.id.AD_HabitDescriptionAdBanner)
                    .loadAd(adRequest.build())
            } else {
                dialogView.findViewById<AdView>(R.id.AD_HabitDescriptionAdBanner)
                    .loadAd(AdRequest.Builder().build())
            }
        } else {
            dialogView.findViewById<AdView>(R.id.AD_HabitDescriptionAdBanner).visibility = View.GONE
        }

        //setup layout TextViews
        dialogView.findViewById<TextView>(R.id.AD_HabitName).text = habitName
        dialogView.findViewById<TextView>(R.id.AD_HabitIcon).text = habitIcon
        dialogView.findViewById<TextView>(R.id.AD_HabitDescription).text =
            descriptionInformation[0]
        dialogView.findViewById<TextView>(R.id.AD_HabitCompleteRepeating).text =
            descriptionInformation[2]
        dialogView.findViewById<TextView>(R.id.AD_HabitInsuranceRepeating).text =
            descriptionInformation[3]

        // Shows the not-accruing state in white text on a red background when the miss/complete
        // flag is true or the habit is inactive; otherwise only the text changes.
        if (missCompleteFlag || !habitActiveState) {
            dialogView.findViewById<TextView>(R.id.AD_InsuranceMode).text =
                context.getString(R.string.not_accrue)
            dialogView.findViewById<TextView>(R.id.AD_InsuranceMode).setTextColor(Color.WHITE)

            dialogView.findViewById<LinearLayout>(R.id.AD_InsuranceModeLayout)
                .setBackgroundResource(R.drawable.bg_habit_description_insurance_mode_red)

        } else {
            dialogView.findViewById<TextView>(R.id.AD_InsuranceMode).text =
                context.getString(R.string.accrue)
        }

        val maxInsurance = descriptionInformation[1]

        // Only the text after the first "new" is displayed; if "new" is absent, substringAfter
        // returns the whole string.
        dialogView.findViewById<TextView>(R.id.AD_HabitInsuranceNum).text =
            "${context.getString(R.string.maximum_insurance_points)}: ${maxInsurance.substringAfter(
                "new"
            )}"

        dialogView.findViewById<TextView>(R.id.AD_HabitStartDate).text =
            "${context.getString(R.string.since)} $habitStartDate"

        return maxInsurance

    }

    /**
     * Picks an edit mode, appends it to the position as "position#mode" in the intent extra, opens
     * EditHabitActivity and finishes MainActivity.
     */
    private fun editHabitAttempt(
        habitElement: SingleHabitElement, insuranceNum: String, currentHabitPosition: Int
    ) {

        val switchToEdit = Intent(context, EditHabitActivity::class.java)

        var isLimitedInsurance = false
        // Values containing "old-new" never count as limited; any other value must be a plain
        // decimal integer for toInt to succeed.
        if (!insuranceNum.contains("old-new")) {
            if (habitElement.insuranceLeft == insuranceNum.toInt()) {
                isLimitedInsurance = true
            }
        }

        val isUniversal = habitElement.todayHabitRelevance
        val fromCreation = habitElement.habitStartDate.contains(todayDate)

        // Free mode needs remaining insurance equal to the maximum, plus either no today relevance
        // or a start date containing today. Example: maximum "3", insuranceLeft 3,
        // todayHabitRelevance true and a start date with todayDate gives "#free".
        if (isLimitedInsurance && (!isUniversal || fromCreation)) {

            //free [unlimited mode]
            switchToEdit.putExtra("EditHabitPosition", "$currentHabitPosition#free")

        } else if (!isUniversal) {

            //limit flag
            switchToEdit.putExtra("EditHabitPosition", "$currentHabitPosition#limit")

        } else {

            //basic from disable
            switchToEdit.putExtra("EditHabitPosition", "$currentHabitPosition#basic")

        }

        context.startActivity(switchToEdit)

        (context as MainActivity).finish()
    }

    /**
     * Called when a drag or swipe interaction ends; positions are saved only if a swap happened. A
     * failure shows an error toast and records an exception in Crashlytics.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (dragged) {

            val db = DataBaseHelper(context)
            val updateState = db.applyNewPositions(habitList)
            if (!updateState) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show()
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("apply new positions error"))
            }
            dragged = false
        }
        super.clearView(recyclerView, viewHolder)
    }

}
