package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View

class SetListenersCancelListener4(private val messageDialogBuilder: AlertDialog) : View.OnClickListener {
    /**
     * Cancels the dialog, which also fires any cancel listener set on it.
     */
    override fun onClick(v: View?) {
        messageDialogBuilder.cancel()
    }
}
