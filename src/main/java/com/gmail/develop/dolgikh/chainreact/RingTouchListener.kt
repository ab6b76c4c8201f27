package com.gmail.develop.dolgikh.chainreact

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import kotlin.jvm.internal.Ref

class RingTouchListener(
    val activity: MainActivity,
    private val onTouchTime: Ref.LongRef,
    private val handler: Handler,
    val ringInsurCompleteMovementAnimation: Animation
) : View.OnTouchListener {

    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            onTouchTime.element = System.currentTimeMillis()
            // A press records its time and queues SetListenersRingRunnable to run after 100 ms. A
            // release inside that window removes it before it runs.
            handler.postDelayed(SetListenersRingRunnable(this), 100)
        }
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // a short tap cancels the pending delayed action
            if (onTouchTime.element + 100 >= System.currentTimeMillis()) {
                // Passing null removes every pending callback and message on this handler, not
                // only the one posted on press.
                handler.removeCallbacksAndMessages(null)
            }
            activity.findViewById<ImageView>(R.id.mainRing)
                .clearAnimation()
            activity.findViewById<TextView>(R.id.completeCounterTextView)
                .clearAnimation()
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false
    }
}
