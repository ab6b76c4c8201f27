/*
 * On any click, opens the FAQ dialog with the InformationQuestion11 and InformationAnswer11
 * strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener11(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion11, R.string.InformationAnswer11)
    }
}
