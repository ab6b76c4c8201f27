/*
 * Exposes MainActivity's mInterstitialAd as a mutable property reference: get reads the field from
 * the receiver and set writes it, accepting null or an InterstitialAd.
 */
package com.gmail.develop.dolgikh.chainreact

import com.google.android.gms.ads.InterstitialAd
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AdvertisementDialogInterstitialAdReference(receiver: MainActivity) : MutablePropertyReference0Impl(
    receiver,
    MainActivity::class.java,
    "mInterstitialAd",
    "getMInterstitialAd()Lcom/google/android/gms/ads/InterstitialAd;",
    0
) {
    override fun get() = (receiver as MainActivity).mInterstitialAd

    override fun set(value: Any?) {
        (receiver as MainActivity).mInterstitialAd = value as InterstitialAd?
    }

}
