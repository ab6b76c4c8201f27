/*
 * On any click, opens the FAQ dialog with the InformationQuestion9 and InformationAnswer9 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener9(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion9, R.string.InformationAnswer9)
    }
}
