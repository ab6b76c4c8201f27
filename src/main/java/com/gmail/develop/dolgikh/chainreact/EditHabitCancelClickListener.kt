/*
 * Closes the edit warning dialog through cancel; the edit is not saved.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class EditHabitCancelClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.cancel()
    }
}
