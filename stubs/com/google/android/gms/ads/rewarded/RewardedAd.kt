/*
 * Stand-in for Google Mobile Ads' RewardedAd and its callbacks: loading follows AdLoader, and
 * show() shows nothing but reports the advert opened, watched to its reward, and closed.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

class RewardedAd(private val context: Context, adUnitId: String) {
    private var isLoaded = false

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        AdLoader.load(context, { isLoaded = true; callback.onRewardedAdLoaded() }, { callback.onRewardedAdFailedToLoad(it) })
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        if (!isLoaded) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_AD_REUSED)
            return
        }
        // The real SDK shows an advert and reports the reward and closing as the user watches;
        // this stub calls all three at once, with a reward of 1.
        isLoaded = false
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(RewardItem(1))
        callback.onRewardedAdClosed()
    }

    companion object {
        const val ERROR_CODE_AD_REUSED = 1
    }
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
}

class RewardItem(val amount: Int)
