/*
 * Click handler that cancels the given confirmation dialog without writing any habit data.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View

internal class OnStartMarkOmissionCancelListener(private val messageDialogBuilder: AlertDialog)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        messageDialogBuilder.cancel()
    }
}
