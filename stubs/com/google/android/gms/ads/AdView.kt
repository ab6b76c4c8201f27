/*
 * Stand-in for Google Mobile Ads' banner view (play-services-ads is not served here).
 * A plain empty view: no advert is fetched or drawn.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
