/*
 * Serves a 2x1 home-screen widget whose text and voice areas open AI answer input. onReceive keeps
 * the base dispatch, then also calls onUpdate for a custom update action and for configuration
 * changes. onUpdate builds fresh RemoteViews per id and wires each area through
 * setWidgetClickIntent.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import app.finder.R

/**
 * 答案启动
 */
class AlteFen2x1WidgetProvider : AppWidgetProvider() {

    /**
     * Nothing is set up when the first instance is placed, and nothing is torn down when the last
     * one is removed.
     */
    override fun onEnabled(context: Context?) {
    }

    override fun onDisabled(context: Context?) {
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // The custom action triggers a refresh only when its extras hold a non-empty id array;
        // otherwise it is ignored.
        if (ACTION_UPDATE == intent?.action) {
            val bundle = intent?.extras
            if (bundle != null) {
                val appWidgetIds = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                    onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
                }
            }
        }

        // On a configuration change, all ids bound to this provider are looked up and rebuilt from
        // the layout.
        if (Intent.ACTION_CONFIGURATION_CHANGED == intent!!.action) {
            val appWidgetManager = AppWidgetManager.getInstance(context)


            onUpdate(
                context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                    context?.let {
                        ComponentName(
                            it,
                            AlteFen2x1WidgetProvider::class.java
                        )
                    }
                )
            )
        }
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, ids: IntArray?) {

        // Prints the current call stack to standard error on each update.
        Thread.dumpStack()
        // A null id array or a null context leaves the widgets unchanged.
        ids?.let {
            for (id in it) {
                context?.let { ctx ->
                    val remoteViews =
                        RemoteViews(ctx.packageName, R.layout.layout_ai_answer_widget_two_by_one)
                    // 文本入响应区域
                    setWidgetClickIntent(
                        context,
                        remoteViews,
                        R.id.answers_2x1_widget_text,
                        id,
                        "global_search://com.mi.appfinder/aiAnswer/textInput?widget_name=1"
                    )
                    //语音入口
                    setWidgetClickIntent(
                        context,
                        remoteViews,
                        R.id.answers_2x1_widget_voice,
                        id,
                        "global_search://com.mi.appfinder/aiAnswer/voiceInput?widget_name=1"
                    )
                    // Each call replaces the widget's whole view set, so both click targets must
                    // be attached before it.
                    appWidgetManager?.updateAppWidget(id, remoteViews)
                }
            }
        }
    }

    companion object {
        /**
         * Custom broadcast that onReceive answers by refreshing the ids in its EXTRA_APPWIDGET_IDS
         * extra.
         */
        const val ACTION_UPDATE: String = "miui.appwidget.action.APPWIDGET_UPDATE"

        /**
         * The view ID is the click target and widgetId is the PendingIntent request code. widgetId
         * also travels as an extra.
         */
        @Suppress("SameParameterValue")
        private fun setWidgetClickIntent(
            context: Context?,
            remoteViews: RemoteViews,
            id: Int,
            widgetId: Int,
            data: String
        ) {
            val targetIntent = Intent()
            // Restricting the view intent to one fixed package means only that package's
            // activities can resolve the link.
            targetIntent.`package` = "com.mi.globalminusscreen"
            targetIntent.action = Intent.ACTION_VIEW
            targetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            targetIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            targetIntent.addCategory(Intent.CATEGORY_DEFAULT)
            targetIntent.data = Uri.parse(data)

            // Text and voice share the request code widgetId, but their URIs differ, so Intent
            // equality keeps two separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras
            // of a matching one.
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    context, widgetId, targetIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else PendingIntent.FLAG_UPDATE_CURRENT
                )
            remoteViews.setOnClickPendingIntent(
                id,
                pendingIntent
            )
        }
    }
}
