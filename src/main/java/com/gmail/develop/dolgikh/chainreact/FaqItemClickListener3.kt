/*
 * On any click, opens the FAQ dialog with the InformationQuestion3 and InformationAnswer3 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener3(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion3, R.string.InformationAnswer3)
    }
}
