/*
 * Stand-in for the AdMob mediation adapter class, used only as the key of an extras bundle.
 */
package com.google.ads.mediation.admob

class AdMobAdapter
