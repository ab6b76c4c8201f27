/*
 * On any click, opens the FAQ dialog with the InformationQuestion7 and InformationAnswer7 strings.
 */
package com.gmail.develop.dolgikh.chainreact

import android.view.View

class FaqItemClickListener7(private val faqDialogShower: FaqDialogShower): View.OnClickListener {
    override fun onClick(v: View?) {
        faqDialogShower.invoke(R.string.InformationQuestion7, R.string.InformationAnswer7)
    }
}
