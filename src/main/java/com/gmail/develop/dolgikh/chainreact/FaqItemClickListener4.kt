/*
 * On any click, opens the FAQ dialog with the InformationQuestion4 and InformationAnswer4 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener4(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion4, R.string.InformationAnswer4)
    }
}
