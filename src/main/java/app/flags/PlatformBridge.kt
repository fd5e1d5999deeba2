/*
 * Groups helpers behind one object: getValue picks by flag one of four Boolean measurement-library
 * values, the camcorder helpers wrap CamcorderProfile lookups, two log helpers print to standard
 * output, and queryContent starts a shopping-goods load. queryContent first records the request
 * start time for the channel in NewsUtils.channelTimers, then asks AdAppManager to load goods,
 * handing results to a ShoppingGoodsCallback bound to the caller's listener, channel, task and
 * keyword.
 */
package app.flags

import android.content.SharedPreferences
import android.media.CamcorderProfile

import app.search.config2.SearchPrefs
import logging.Logger
import app.ads4.AdAppManager
import app.news.NewsUtils
import app.news.NewsDataCallback
import app.news.RefreshListener
import app.news.RequestTime
import content.loader.ContentLoader
import content.loader.ShoppingGoodsCallback

import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.E3_2
import com.google.android.gms.internal.measurement.O3_2
import com.google.android.gms.internal.measurement.Q3_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.Z2_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.g3_2

import java.util.logging.Level

class PlatformBridge(@JvmField val flag: Int) : CardCache, ContentLoader {

	////////////////////	    1.0 Methods / Function				    ////////////////////

	fun getCamcorderProfile(cameraId: Int, quality: Int): CamcorderProfile =
		CamcorderProfile.get(cameraId, quality)

	override fun getValue(): Any =
		when(flag) {
			0       ->     { e3_2.h.get(); g3_2.a.a() as Boolean }
			1       ->     { C3_2.h.get(); E3_2.a.a() as Boolean }
			2       ->     { O3_2.h.get(); Q3_2.b.a() as Boolean }
			else    ->     { X2_2.h.get(); Z2_2.a.a() as Boolean }
		}


	/**
	 * Prints level and message, and the stack trace when an error is given, all on System.out so
	 * they stay together.
	 */
	fun log(level: Level, message: String?, error: Throwable?) {
		println("[$level] $message")
		error?.printStackTrace(System.out)
	}

	fun hasCamcorderProfile(cameraId: Int, quality: Int): Boolean =
		CamcorderProfile.hasProfile(cameraId, quality)

	fun logRecord(level: Level, message: String) {
		println("[$level] $message")
	}

	override fun queryContent(channel: String, userSex: Int, userAge: String?, listener: RefreshListener?, task: NewsDataCallback,
	                  keyword: Long) {
		Logger.log("ShoppingLoader", "start load shopping goods!")
		val timers = NewsUtils.channelTimers
		val timer = timers[channel]
		// The first request for a channel creates its RequestTime entry; later requests reuse that
		// entry and only reset startTime.
		if (timer == null) {
			timers[channel] = RequestTime(System.currentTimeMillis())
		} else {
			timer.startTime = System.currentTimeMillis()
		}
		val goods = AdAppManager.cachedGoods
		// The number of goods comes from the s_shopping_num preference, defaulting to 10 when it
		// is unset.
		AdAppManager.loadGoods("1.386.1.24",
			(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_shopping_num", 10),
			SearchPrefs.getSeAdTestCode(),
			ShoppingGoodsCallback(listener, channel, task, keyword)
		)
	}
}
