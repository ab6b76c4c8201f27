/*
 * On any click, opens the FAQ dialog with the InformationQuestion2 and InformationAnswer2 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener2(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion2, R.string.InformationAnswer2)
    }
}
