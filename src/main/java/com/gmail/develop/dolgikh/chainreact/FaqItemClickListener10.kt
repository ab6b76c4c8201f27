/*
 * On any click, opens the FAQ dialog with the InformationQuestion10 and InformationAnswer10
 * strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener10(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion10, R.string.InformationAnswer10)
    }
}
