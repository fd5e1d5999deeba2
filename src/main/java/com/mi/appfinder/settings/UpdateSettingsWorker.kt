/*
 * Rebuilds or updates the settings database as a WorkManager job, holding the SettingDbManager
 * class lock throughout. When the stored locale language differs from the current one, it wipes
 * the settings table, reloads local and separate settings and then records the new language;
 * otherwise it runs the ordinary update.
 */
package com.mi.appfinder.settings

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import logging.Logger
import app.settings.SettingDbManager

class UpdateSettingsWorker(
    context: Context,
    workerParameters: WorkerParameters
) :
    Worker(context, workerParameters) {
    override fun doWork(): Result {
        Logger.debug(TAG, "enqueue,start do db work")
        val context = applicationContext
        // Holding this monitor keeps two runs of this block from interleaving their delete,
        // rebuild and update steps.
        synchronized(SettingDbManager::class.java) {
            // rebuild the settings data when the system language has changed
            if (SettingDbManager.prefs?.getString("last_locale_language", "")
                != context.resources.configuration.locale.language
            ) {
                SettingDbManager.database?.settingsDao?.deleteAll()
                SettingDbManager.initLocalSetting(context)
                SettingDbManager.insertSeparateSettingsList(context)
                // The language is saved only after the rebuild steps, so if one of them throws,
                // the next run still sees a mismatch and rebuilds again.
                SettingDbManager.prefs?.edit()
                    ?.putString("last_locale_language", context.resources.configuration.locale.language)
                    ?.apply()
            } else {
                SettingDbManager.updateSettingDb(context)
            }
        }
        Logger.debug(TAG, "finish do db work")
        return Result.success()
    }

    companion object {
        private const val TAG = "UpdateSettingsWorker"
    }
}
