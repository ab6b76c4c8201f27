/*
 * Click handler whose only action is cancelling the AlertDialog it was constructed with.
 */
package com.gmail.develop.dolgikh.chainreact

import android.app.AlertDialog
import android.view.View

internal class OnStartNewsDialogCancelListener(private val newsDialogBuilder: AlertDialog)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        newsDialogBuilder.cancel()
    }
}
