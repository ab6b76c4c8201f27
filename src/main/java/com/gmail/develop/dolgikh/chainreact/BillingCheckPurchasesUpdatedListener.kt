/*
 * A single shared billing listener that accepts purchase updates and discards them.
 */
package com.gmail.develop.dolgikh.chainreact

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

internal object BillingCheckPurchasesUpdatedListener : PurchasesUpdatedListener {
    /**
     * Neither the result nor the possibly null list is read.
     */
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        // Purchase updates are not handled here.
    }
}
