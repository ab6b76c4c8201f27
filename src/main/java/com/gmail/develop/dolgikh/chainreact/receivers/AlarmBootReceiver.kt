package com.gmail.develop.dolgikh.chainreact.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.gmail.develop.dolgikh.chainreact.AppConstant
import com.gmail.develop.dolgikh.chainreact.SettingsActivity

/**
 * Alarms do not survive a reboot: this sets the daily reminder again while it is switched on.
 * Settings enables this receiver with the reminder and disables it without.
 */
class AlarmBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED &&
            context.getSharedPreferences(AppConstant.APP_STORAGE, Context.MODE_PRIVATE)
                .getBoolean(AppConstant.APP_NOTIFI_CHECK_REMIND_FLAG, false)) {
            SettingsActivity().setNotification(context, "def")
        }
    }
}
