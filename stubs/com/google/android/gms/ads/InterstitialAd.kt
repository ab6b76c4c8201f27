/*
 * Stand-in for Google Mobile Ads' full-screen InterstitialAd: loading follows AdLoader, and
 * show() shows nothing but reports the advert opened and closed.
 */
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(private val context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var isLoaded = false

    fun loadAd(request: AdRequest) {
        AdLoader.load(context, { isLoaded = true; adListener?.onAdLoaded() }, { adListener?.onAdFailedToLoad(it) })
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
