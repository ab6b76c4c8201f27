/*
 * On any click, opens the FAQ dialog with the InformationQuestion5 and InformationAnswer5 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener5(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion5, R.string.InformationAnswer5)
    }
}
