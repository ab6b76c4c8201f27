/*
 * Cancels the given androidx manual dialog whenever its view is clicked.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

import androidx.appcompat.app.AlertDialog

class ShowManualCancelListener(private val manualDialogBuilder: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        manualDialogBuilder.cancel()
    }
}
