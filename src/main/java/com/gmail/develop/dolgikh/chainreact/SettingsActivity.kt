package com.gmail.develop.dolgikh.chainreact

//App storage shared preferences
private const val APP_STORAGE = "AppStorageFile"
/**
 * Key names inside the AppStorageFile preferences. Renaming a string orphans any value already
 * saved under the old key.
 */
private const val APP_NOTIFI_CHECK_REMIND_TIME = "NotificationCheckReminderTime"
private const val APP_NOTIFI_CHECK_REMIND_FLAG = "NotificationCheckReminderFlag"
private const val APP_STORAGE_NightBackgroundTimeDownload = "NightBackgroundTimeDownload"
private const val APP_STORAGE_NewDayCountdownTime = "NewDayCountdownTime"
private const val APP_CHECKER_ADVERTISEMENT_VIEWED = "AdvertisementFlag"
private const val APP_PREF_DISABLE_ADS = "AppDisableAdsFlag"
private const val APP_STORAGE_AD_NON_PERSONALIZED_STATUS = "AdvertisementStatus"
