/*
 * Closes the browser-not-found message by calling instructionSuccesfullyViewed with the parent
 * listener's stored flags and then cancelling that message dialog.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View

class OpenReserveManualSiteCloseListener(val listener: OpenReserveManualSiteListener,
                                         val messageDialogBuilder:AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.instructionSuccesfullyViewed(listener.context, listener.v1Extention, listener.firstStart)
        messageDialogBuilder.cancel()
    }
}
