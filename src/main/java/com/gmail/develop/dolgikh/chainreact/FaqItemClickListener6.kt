/*
 * On any click, opens the FAQ dialog with the InformationQuestion6 and InformationAnswer6 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener6(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion6, R.string.InformationAnswer6)
    }
}
