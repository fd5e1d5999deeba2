/*
 * Chooses by flag one of four measurement-library values for getValue, returned as Boolean, String
 * or Int. The same object also serves as a bundle listener that only writes a debug log, and as a
 * content loader that passes news queries on to NewsUtils.queryHotNews.
 */
package app.flags

import android.os.Bundle
import android.util.Log

import callbacks.BundleListener
import app.news.NewsUtils
import app.news.NewsDataCallback
import app.news.RefreshListener
import content.loader.ContentLoader

import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g3_2

class FlagValueProvider(@JvmField val flag: Int) : CardCache, BundleListener, ContentLoader {

	////////////////////	    1.0 Methods / Function				    ////////////////////

	override fun getValue(): Any =
		when(flag) {
			0   ->      { e3_2.h.get(); g3_2.b.a() as Boolean }
			1   ->      { L2_2.h.get(); N2_2.y.a() as String }
			// The Long is narrowed with toInt, so out-of-range values wrap: 4294967297 becomes 1.
			2   ->      { L2_2.h.get(); (N2_2.S.a() as Long).toInt() }
			else ->     { d3_2.h.get(); f3_2.b.a() as Boolean }
		}

	/**
	 * The bundle is ignored; the message is written only when debug logging is enabled for the
	 * FirebaseCrashlytics tag.
	 */
	override fun onBundle(bundle: Bundle) {
		if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
			Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
		}
	}

	/**
	 * Channel, sex, age, listener, task and keyword pass through unchanged in their original
	 * order.
	 */
	override fun queryContent(channel: String, userSex: Int, userAge: String?, listener: RefreshListener?, task: NewsDataCallback,
	                  keyword: Long) {
		// Forwards to queryHotNews, passing null for both remaining arguments.
		NewsUtils.queryHotNews(channel, userSex, userAge, listener, task, null, keyword, null)
	}
}
