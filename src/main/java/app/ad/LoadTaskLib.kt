// Left out of the build (README, ads-analytics): the kinds of LoadTask that copy the activity-result,
// Guava, miuix card and JS-expression internals (nothing in the tree makes them). Moved whole from LoadTask.kt.
package app.ad

import app.delegate.CardBinder
import app.util3.AssetUtils
import assets.AssetLoader
import callback.Callback
import app.ad.CallbackHolder
import camera.capture.Consumer2
import cards.CardViewHolder
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.u_2
import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout
import com.miui.support.drawable.CardStateDrawable
import concurrent.callbacks.Completer
import contract.ResultHolder
import results.ErrorEvent
import results.ExpressionException
import results.ResultEvent
import results.ResultListener
import reader.ReadException
import android.content.Intent
import android.content.IntentSender
import android.content.res.AssetFileDescriptor
import androidx.viewpager2.widget.ViewPager2
import java.io.IOException
import java.io.Serializable

/* Moved whole, byte-identical (kept out of the build):
            1 -> {
                ((mInstance as CallbackHolder).callback as Callback).deliver(mArg1, mArg2 as Serializable?)
            }

            2 -> {
                val dispatcher: androidx.activity.result.h_2 = mInstance as androidx.activity.m_2
                val value = (mArg2 as ResultHolder).value
                // mArg1 is looked up as a request code. A code with no key in a is ignored.
                val key: String? = dispatcher.a[mArg1] as String?
                if (key != null) {
                    val info: androidx.activity.result.d_2? = dispatcher.e[key] as androidx.activity.result.d_2?
                    if (info?.a == null) {
                        dispatcher.g.remove(key)
                        dispatcher.f[key] = value
                    } else {
                        val callback = info.a as androidx.activity.result.ActivityResultCallback<Any?>
                        // The callback fires only if the key was still in d. A second result for
                        // the same key is therefore dropped.
                        if (dispatcher.d.remove(key)) {
                            callback.onActivityResult(value)
                        }
                    }
                }
            }

            3 -> {
                val exception: IntentSender.SendIntentException = mArg2 as IntentSender.SendIntentException
                // The exception travels as an extra on a synthetic intent with result code 0
                // (RESULT_CANCELED), so the result path can rethrow or inspect it.
                var i: Intent? = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                (mInstance as androidx.activity.result.h_2).a(mArg1, 0, i)
            }

            4 -> {
                (mInstance as u_2).w(mArg1, mArg2 as ListenableFuture<*>?)
            }


            8 -> {
                val binder = mInstance as CardBinder
                val holder: CardViewHolder = mArg2 as CardViewHolder
                // mutate() keeps the state change from leaking into other views that share this
                // drawable's constant state. The drawable is then reassigned to the view.
                val foreground = holder.itemView.foreground
                (foreground.mutate() as CardStateDrawable).d(binder.cardStyle, mArg1)
                holder.itemView.foreground = foreground
            }

            9 -> {
                readAsset(mInstance as AssetLoader, mArg1, mArg2 as AssetFileDescriptor?)
            }

            10 -> {
                (mInstance as ResultListener).onResult(mArg1, mArg2 as ResultEvent?)
            }

            11 -> {
                (mInstance as ResultListener).onError(mArg1, mArg2 as ErrorEvent?)
            }

            12 -> {
                (mInstance as Consumer2).accept(mArg2 as Completer<*>?, mArg1)
            }

            else -> {
                val viewPager2 = mInstance as ViewPager2
                var num = 0
                if (viewPager2.adapter != null) {
                    num = viewPager2.adapter!!.itemCount
                }
                // A page switch happens only for an index inside the adapter's range. The tab is
                // updated even when the index is out of range.
                if (num > 0 && mArg1 >= 0 && mArg1 < num) {
                    viewPager2.d(mArg1, false)
                }
                (mArg2 as SlidingTabLayout).setCurrentTab(mArg1)
            }

        /**
         * IO and unsupported-operation failures fail the completer and stop. ReadException is
         * treated as impossible, so it surfaces as an AssertionError instead of failing the
         * completer.
         */
        private fun readAsset(loader: AssetLoader, id: Int, descriptor: AssetFileDescriptor?) {
            val completer = loader.completer
            val receiver = loader.receiver
            val text: String
            try {
                text = AssetUtils.readAssetAsString(descriptor, receiver.g, true)
            } catch (e: IOException) {
                completer.fail(ExpressionException("Retrieving error failed: " + e.message))
                return
            } catch (e: UnsupportedOperationException) {
                completer.fail(ExpressionException("Retrieving error failed: " + e.message))
                return
            } catch (e: ReadException) {
                throw AssertionError("unreachable")
            }
            receiver.k(completer, id, text)
        }
*/
