/*
 * Drives both answer-widget providers through Robolectric's ShadowAppWidgetManager. createWidget
 * instantiates a provider, runs its update and keeps the views it produced. clickOpens clicks one
 * of those views and returns the activity intent that the click started. The tests check the deep
 * link, widget id and widget name each widget puts into its intents, including after the 4x2
 * provider's custom update broadcast, and check that a second 2x1 widget does not take over the
 * first one's id.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import app.finder.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlteFenWidgetProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * getViewFor returns the widget's current views, and the click fires its pending intent.
     * Robolectric records the started activity instead of launching it. The !! fails the test if
     * the layout has no view with viewId.
     */
    private fun clickOpens(widgetId: Int, viewId: Int): Intent {
        widgets.getViewFor(widgetId).findViewById<View>(viewId)!!.performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun widgetsBuildTheirViewsAndOpenTheAnswersOnClick() {
        val small = widgets.createWidget(AlteFen2x1WidgetProvider::class.java, R.layout.layout_ai_answer_widget_two_by_one)
        val voice = clickOpens(small, R.id.answers_2x1_widget_voice)
        assertEquals("global_search://com.mi.appfinder/aiAnswer/voiceInput?widget_name=1", voice.dataString)
        // The -1 default tells a missing extra apart from a real widget id.
        assertEquals(small, voice.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        val large = widgets.createWidget(AlteFen4x2WidgetProvider::class.java, R.layout.layout_ai_answer_widget_four_by_two)
        // The custom update broadcast rebuilds the views of the ids it names.
        app.sendBroadcast(Intent(AlteFen4x2WidgetProvider.ACTION_UPDATE).setPackage(app.packageName)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(large)))
        // The broadcast is delivered through the main looper, so idling runs the provider's
        // receiver before the click reads the rebuilt views.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val multi = clickOpens(large, R.id.answers_4x2_widget_multi)
        assertEquals("global_search://com.mi.appfinder/aiAnswer/showMultiInputMenu?widget_name=3", multi.dataString)
        assertEquals("3", multi.getStringExtra("widgetName"))
    }

    @Test
    fun eachPlacedWidgetReportsItsOwnId() {
        val first = widgets.createWidget(AlteFen2x1WidgetProvider::class.java, R.layout.layout_ai_answer_widget_two_by_one)
        // The second widget exists only so that the test catches a later widget's id leaking into
        // the first widget's intents.
        widgets.createWidget(AlteFen2x1WidgetProvider::class.java, R.layout.layout_ai_answer_widget_two_by_one)
        val text = clickOpens(first, R.id.answers_2x1_widget_text)
        assertEquals(first, text.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }
}
