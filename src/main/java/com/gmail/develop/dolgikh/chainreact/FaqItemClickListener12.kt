/*
 * On any click, opens the FAQ dialog with the InformationQuestion12 and InformationAnswer12
 * strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener12(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion12, R.string.InformationAnswer12)
    }
}
