/*
 * Click listener that cancels its AlertDialog, whichever view was clicked.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View

class CancelClickListener(
    private val messageDialogBuilder: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        messageDialogBuilder.cancel()
    }

}
