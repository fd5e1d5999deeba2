/*
 * Binds each string item ("Videos", "Source" or "Images") to a row with a title, an icon and a
 * click listener, and logs a navigator event for each row it binds. The Videos and Images rows
 * give the answer's mixOutData to a NavigatorClickListener, with flags 1 and 0. The Source row
 * also sends the grounding webpage list to the bottom sheet while it binds, before any click.
 * startMixoutActivity sends mixOutData as JSON to AlteFenMixoutActivity.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.MixOutData
import app.finder.base.ItemViewHolder
import app.finder.base.BaseFinderAdapter

class AnswerNavigatorDialog(
    context: Context,
    @JvmField val answersBean: AlteFenBean?,
    @JvmField val bottomSheetManager: AnswersBottomSheet
) : BaseFinderAdapter<Any?>(2131624202, context, null) {


    /**
     * A null item, or a string other than the three handled here, leaves the row's views and
     * listener untouched.
     */
    override fun bindItem(holder: ItemViewHolder?, item: Any?) {
        val type = item as String?
        val mixOutData = answersBean?.source?.value?.mixOutData
        holder?.itemView?.apply {
            type ?: return@apply
            when (type) {
                "Videos" -> {
                    findViewById<TextView>(R.id.tv_title).text =
                        this@AnswerNavigatorDialog.context.getString(2131952886)
                    findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(2131231722)

                    setOnClickListener(NavigatorClickListener(this@AnswerNavigatorDialog, type, mixOutData, 1))
                    val params: MutableMap<String, String> = HashMap()
                    params["action"] = 1.toString()
                    params["type"] = 2.toString()
                    // The event fires on each bind, not on a click: type 2 is videos, 3 is source
                    // and 1 is images.
                    AnalyticsTracker.track("ai_answer_navigator", params)
                }

                "Source" -> {
                    findViewById<TextView>(R.id.tv_title).text =
                        this@AnswerNavigatorDialog.context.getString(2131951737)
                    findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(2131231721)

                    setOnClickListener(
                        AnswerActionListener(
                            this@AnswerNavigatorDialog,
                            6
                        )
                    )
                    val source =
                        answersBean?.source?.value?.groundingInfo?.webpageInfoList
                    // Each bind of this row submits the list again; a missing list submits
                    // nothing.
                    source?.let {
                        bottomSheetManager.submitItems(it)
                    }

                    val params: MutableMap<String, String> = HashMap()
                    params["action"] = 1.toString()
                    params["type"] = 3.toString()
                    AnalyticsTracker.track("ai_answer_navigator", params)
                }

                "Images" -> {
                    findViewById<TextView>(R.id.tv_title).text =
                        this@AnswerNavigatorDialog.context.getString(2131952240)
                    findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(2131231719)

                    setOnClickListener(NavigatorClickListener(this@AnswerNavigatorDialog, type, mixOutData, 0))

                    val params: MutableMap<String, String> = HashMap()
                    params["action"] = 1.toString()
                    params["type"] = 1.toString()
                    AnalyticsTracker.track("ai_answer_navigator", params)
                }
            }
        }
    }

    /**
     * Does nothing without data. The payload travels as a JSON string under "datas", with
     * extendsTrackMap and the type beside it, so the receiver must parse it back with a matching
     * Gson model.
     */
    fun startMixoutActivity(type: String?, mixOutData: MixOutData?) {
        mixOutData ?: return
        Intent(context, AlteFenMixoutActivity::class.java).apply {
            putExtra("datas", Gson().toJson(mixOutData))
            putExtra("track_map", mixOutData.extendsTrackMap)
            putExtra("types", type)
            context.startActivity(this)
        }
    }
}
