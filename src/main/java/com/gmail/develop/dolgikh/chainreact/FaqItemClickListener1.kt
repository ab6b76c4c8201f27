/*
 * On any click, opens the FAQ dialog with the InformationQuestion1 and InformationAnswer1 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener1(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion1, R.string.InformationAnswer1)
    }
}
