/*
 * Holds the name of the app's SharedPreferences file, the keys stored in it, and the two date
 * formats the rest of the code shares. Dates are saved to the database and compared as dd.MM.yyyy
 * strings made by dateFormat, so changing its pattern would stop it matching dates already saved.
 */
package com.gmail.develop.dolgikh.chainreact

import java.text.SimpleDateFormat
import java.util.Locale

object AppConstant {
    //AppStorage
    const val APP_STORAGE = "AppStorageFile"

    const val APP_STORAGE_MANUAL_WATCH_COUNT = "AppManualWatchCount"
    const val APP_PREF_DISABLE_ADS = "AppDisableAdsFlag"
    const val APP_STORAGE_AD_NON_PERSONALIZED_STATUS = "AdvertisementStatus"
    const val APP_STORAGE_NewDayCountdownTime = "NewDayCountdownTime"
    const val APP_STORAGE_NightBackgroundTimeDownload = "NightBackgroundTimeDownload"
    const val APP_STORAGE_TEXT_FILENAME = "TextFileName"
    const val APP_STORAGE_BACKGROUND_FILENAME_DAY = "BackgroungFileNameDAY"
    const val APP_STORAGE_BACKGROUND_FILENAME_NIGHT = "BackgroungFileNameNIGHT"
    const val APP_LAST_VERISON = "AppLastVersion"
    const val APP_STORAGE_LAST_BACKGROUND_TYPE = "LastBackgroungType"
    const val APP_CHECKER_TODAY_START = "startDate"
    const val APP_STORAGE_FIRST_START_DATE = "firstStart"
    const val APP_CHECKER_DownloadMotivateText = "DownloadMotivateTextFlag"

    const val APP_CHECKER_ADVERTISEMENT_VIEWED = "AdvertisementFlag"
    const val APP_CHECKER_DownloadBackground_DAY = "BackgroungDayFlag"
    const val APP_CHECKER_DownloadBackground_EVENING = "BackgroungEveningFlag"
    const val APP_CHECKER_DownloadBackground_NIGHT = "BackgroungNightFlag"
    const val APP_CHECKER_Rate7AppFlag = "Rate7AppFlag"
    const val APP_CHECKER_Rate14AppFlag = "Rate14AppFlag"
    const val APP_CHECKER_APP_TERMS_AGREEMENT = "AppTermsAgreementFlag"

    const val APP_NOTIFI_CHECK_REMIND_FLAG =  "NotificationCheckReminderFlag"


    /**
     * SimpleDateFormat is not thread-safe, so these shared instances must be used from one thread
     * at a time. hourFormat gives the hour from 0 to 23 without padding, which AppAssistant turns
     * into an Int and compares with the stored new-day hour.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
    val hourFormat: SimpleDateFormat = SimpleDateFormat("H", Locale.ROOT)
}
