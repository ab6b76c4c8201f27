/*
 * Starts the outer listener's shared ring animation on both the main ring image and the completion
 * counter text, each looked up from the outer activity.
 */
package com.gmail.develop.dolgikh.chainreact

import android.widget.ImageView
import android.widget.TextView

internal class SetListenersRingRunnable(private val outer: RingTouchListener) : Runnable {
    override fun run() {
        outer.activity.findViewById<ImageView>(R.id.mainRing).startAnimation(outer.ringInsurCompleteMovementAnimation)
        outer.activity.findViewById<TextView>(R.id.completeCounterTextView).startAnimation(outer.ringInsurCompleteMovementAnimation)
    }
}
