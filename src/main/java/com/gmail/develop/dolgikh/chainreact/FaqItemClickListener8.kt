/*
 * On any click, opens the FAQ dialog with the InformationQuestion8 and InformationAnswer8 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener8(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion8, R.string.InformationAnswer8)
    }
}
