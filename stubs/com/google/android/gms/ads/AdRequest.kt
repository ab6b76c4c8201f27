/*
 * Stand-in for Google Mobile Ads' AdRequest: it only carries the extras bundles that the app adds.
 */
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder {
            extras[adapterClass] = networkExtras
            return this
        }

        fun build() = AdRequest(extras)
    }
}
