/*
 * Wraps one stored object, chosen by the kind tag, so it can serve as a consent map, an HMAC
 * verifier, an NLP permission-result listener, a Retrofit callback, a window-insets listener, a
 * news refresh listener or a channel-load handler. Each method casts the delegate to the type it
 * expects, so calling a method on an instance built for another kind throws ClassCastException.
 * The secondary constructors fix the kind for the consent map (12), HMAC verifier (15), locale (2)
 * and weak UI host (6), while the primary constructor accepts any object and any tag. The consent
 * map is written by toString and read back by fromString in the same
 * marker-plus-one-character-per-type format.
 */
package app.delegate

import androidx.core.view.WindowInsetsCompat

import app.search.config2.SearchPrefs

import android.content.SharedPreferences
import android.view.View

import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel

import java.lang.ref.WeakReference
import java.security.InvalidKeyException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.EnumMap
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.SecretKey

import kotlin.coroutines.Continuation

import app.flags.ConsentSource
import app.flags.ConsentType

import logging.Logger
import app.finder.startup.AppContext

import app.news.NewsCache
import app.news.NewsListFragment
import app.news.RefreshListener

/** Tagged delegate for different JVM types. The [kind] tag indicates the actual delegate type. */
class TaggedDelegate(
    val delegate: Any?,
    val kind: Int
) : app.capability.ResultListener,
    androidx.core.view.OnApplyWindowInsetsListener,
    security.jwt.SignatureVerifier,
    retrofit2.Callback<Any?>,
    RefreshListener {

    /**
     * Kind 22 holds the device quirk, every other kind an empty consent map.
     */
    constructor(marker: Byte, kind: Int) : this(
        when (kind) {
            else -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        },
        kind
    )

    /**
     * Copy of the given consent map (kind = 12).
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) },
        12
    )

    /**
     * HMAC signature validator (kind = 15).
     */
    constructor(algorithm: io.jsonwebtoken.SignatureAlgorithm, key: Key) : this(createMacSigner(algorithm, key), 15)

    /**
     * Locale constructor (kind = 2).
     */
    constructor(locale: Locale?) : this(requireNotNull(locale) { "Locale must not be null" }, 2)

    /**
     * Weak reference to [app.search.ui.NlpHost] (kind = 6).
     */
    constructor(host: app.search.ui.UiController?) : this(WeakReference(host), 6)

    /**
     * Codes not listed fall to UNSET, and both 0 and -20 map to API; an existing entry for the
     * type is overwritten.
     */
    fun setConsentFromCode(type: ConsentType, code: Int) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, when (code) {
            30 -> ConsentSource.INITIALIZATION
            -10 -> ConsentSource.MANIFEST
            -20 -> ConsentSource.API
            -30 -> ConsentSource.TCF
            0 -> ConsentSource.API
            else -> ConsentSource.UNSET
        })
    }

    /**
     * Only valid on a kind-12 instance, since the delegate must be the consent EnumMap.
     */
    fun setConsent(type: ConsentType, status: ConsentSource) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, status)
    }

    /**
     * Encodes the consent map as `1` followed by one source code per consent type,
     * in the order of `ConsentType.values()`.
     */
    override fun toString(): String = when (kind) {
        12 -> {
            (delegate as EnumMap<ConsentType, ConsentSource>).let {
                // The leading "1" is the marker fromString checks before it parses the rest.
                val stringBuilder = StringBuilder("1")

                // Types with no entry are written as UNSET, so the result always has one more
                // character than there are consent types, e.g. 1 + 3 for three types.
                ConsentType.values().forEach { type ->
                    stringBuilder.append((it[type] ?: ConsentSource.UNSET).code)
                }

                stringBuilder.toString()
            }
        }

        else -> super.toString()
    }

    companion object {
        /**
         * The signer is built first and returned only after the checks pass; a key that is not a
         * SecretKey throws IllegalArgumentException naming the key's class, while the "HS"
         * name-prefix checks go through Preconditions.isTrue.
         */
        private fun createMacSigner(alg: io.jsonwebtoken.SignatureAlgorithm, key: Key): security.jwt.HmacSigner {
            val signer = security.jwt.HmacSigner(alg, key)
            checks.Preconditions.isTrue("SignatureAlgorithm must be a HMAC SHA algorithm.", alg.name.startsWith("HS"))
            checks.Preconditions.isTrue(
                "The MacSigner only supports HMAC signature algorithms.",
                alg.name.startsWith("HS")
            )
            if (key !is SecretKey) {
                val msg = "MAC signatures must be computed and verified using a SecretKey.  " +
                        "The specified key of type " + key.javaClass.name + " is not a SecretKey."
                throw IllegalArgumentException(msg)
            }
            return signer
        }

        /**
         * Parses a consent map from the format written by [toString]; anything else yields an empty map.
         */
        @JvmStatic
        fun fromString(value: String): TaggedDelegate {
            val enumMap = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)

            // Check if the response is in the "1ABC" format by looking at the first character.
            return if (value.length > ConsentType.values().size && value[0] == '1') {
                // Index 0 holds the marker, so the first consent type reads the character at index
                // 1.
                var charValue = 1

                ConsentType.values().forEach { type ->
                    val charResponse = value[charValue++]
                    // A character matching no source code becomes UNSET, and characters beyond the
                    // last consent type are ignored; e.g. with three types, "1ABCD" reads only A,
                    // B and C.
                    val consent = ConsentSource.values().firstOrNull { it.code == charResponse }
                    enumMap[type] = consent ?: ConsentSource.UNSET
                }
                // Otherwise, a string that is too short or lacks the leading '1' gives an empty
                // kind-12 map through the byte constructor.
                TaggedDelegate(enumMap)
            } else TaggedDelegate(0.toByte(), 12)
        }
    }

    /**
     * Nothing happens once the weakly held host has been collected; a code of -1 only posts -1 to
     * scopeState.
     */
    override fun onResult(code: Int) {
        if ((delegate as WeakReference<*>).get() == null) return
        if (code == -1) {
            app.capability.NlpManager.instance.scopeState.postValue(-1)
        } else if (app.capability.NlpManager.permissionRequested) {
            // The flag is cleared first, so the corpus defaults below run once per permission
            // request, not on every result.
            app.capability.NlpManager.permissionRequested = false
            val notes = SearchPrefs.getCorpusSwitchKey("com.miui.notes/.ui.NotesListActivity")
            // A switch is turned on only when no preference is stored for that key and the scope is
            // granted, so an existing choice is never overridden.
            if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(notes)
                && app.capability.NlpManager.instance.checkPermission(2, false, false, false) > 0
            ) {
                SearchPrefs.setCorpusSwitch("com.miui.notes/.ui.NotesListActivity", true)
                SearchPrefs.setComponentSwitch("com.miui.notes/.ui.NotesListActivity", true)
            }
            // Same rule as for notes, with the sound recorder component and permission check 16.
            val soundRecorder = SearchPrefs.getCorpusSwitchKey("com.android.soundrecorder/.RecordPreviewActivity")
            if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).contains(soundRecorder)
                && app.capability.NlpManager.instance.checkPermission(16, false, false, false) > 0
            ) {
                SearchPrefs.setCorpusSwitch("com.android.soundrecorder/.RecordPreviewActivity", true)
                SearchPrefs.setComponentSwitch(
                    "com.android.soundrecorder/.RecordPreviewActivity",
                    true
                )
            }
        }
        // Every result that got past the host check is logged, including -1.
        Logger.log("qsb.NLPManager", "onResume: $code")
    }

    /**
     * A new Mac is created and keyed on each call; both lookup and key failures surface as
     * CryptoException with code 23.
     */
    override fun verify(data: ByteArray, signature: ByteArray): Boolean {
        val signer = delegate as security.jwt.HmacSigner
        val algorithm = signer.algorithm
        val mac = try {
            Mac.getInstance(algorithm.jcaName).also { it.init(signer.key) }
        } catch (e: NoSuchAlgorithmException) {
            val msg = "Unable to obtain JCA MAC algorithm '" + algorithm.jcaName + "': " + e.message
            throw jws.CryptoException(msg, e, 23)
        } catch (e: InvalidKeyException) {
            val msg = "The specified signing key is not a valid " + algorithm.name + " key: " + e.message
            throw jws.CryptoException(msg, e, 23)
        }
        // MessageDigest.isEqual compares the whole arrays without stopping at the first differing
        // byte.
        return MessageDigest.isEqual(mac.doFinal(data), signature)
    }

    /**
     * Bridges the Retrofit callback to a suspended coroutine: a transport failure resumes it with
     * the throwable as a failure.
     */
    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        (delegate as Continuation<Any?>).resumeWith(Result.failure(t))
    }

    /**
     * Any HTTP response, including error statuses, resumes the coroutine as a success holding the
     * raw Response.
     */
    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        (delegate as Continuation<Any?>).resumeWith(Result.success(response))
    }

    /**
     * The root insets of the view are read instead of the passed ones, and the passed insets are
     * always returned unchanged.
     */
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat?): WindowInsetsCompat? {
        val helper = delegate as app.search.animation.SearchBarAnimator
        if (!helper.enabled) {
            return windowInsets
        }
        val insetsCompat = androidx.core.view.ViewCompat.getRootWindowInsets(v)
        if (insetsCompat != null) {
            // Type 8 is the IME.
            val keyboardIsVisible = insetsCompat.isVisible(8)
            // The keyboard was just hidden: close the popup that was shown above it.
            if (helper.imeVisible && !keyboardIsVisible) {
                val container = helper.controller.searchContainer
                if (container != null) {
                    val popup = container.contentHelper
                    if (popup != null && popup.isShowing) {
                        popup.dismiss()
                    }
                }
            }
            // Stored after the dismiss check so the next callback compares against this state.
            helper.imeVisible = keyboardIsVisible
            // A hidden bar keeps its current translation; otherwise it follows the keyboard.
            if (!helper.isHidden) {
                val target = helper.view
                if (insetsCompat.isVisible(8)) {
                    val imeInsets = insetsCompat.getInsets(8)
                    // The offset comes from the IME insets together with the full root insets;
                    // listeners are notified in both branches.
                    target.translationY = app.search.animation.SearchBarAnimator.computeTranslation(helper, imeInsets, insetsCompat)
                    helper.notifyChanged()
                } else {
                    // With the keyboard gone the bar returns to its resting position.
                    target.translationY = 0f
                    helper.notifyChanged()
                }
            }
        }
        return windowInsets
    }

    override fun onRefresh() {
        // Ends the refresh state and hides the adapter's loading indicator.
        val fragment = delegate as NewsListFragment
        fragment.isRefreshing = false
        fragment.adapter.showLoading(false)
    }

    /**
     * Hands the loaded channels to the zero page and refreshes the game and word category caches.
     */
    fun onChannelsLoaded(list: ArrayList<*>) {
        (delegate as SearchZeroPage).refreshChannels(list as List<Channel>)
        // Every channel is checked; only "game" and "tiktok_word" update shared caches, and a list
        // without them leaves those caches untouched.
        for (channel in list as ArrayList<Channel>) {
            if (channel.id == "game") {
                val subChannels = channel.subChannels
                val mode = SearchPrefs.getGameTabMode()
                val categories = app.tabscroll.GameCategories.items
                // Any mode other than 2 leaves the game categories empty; mode 2 adds two fixed
                // entries and then the sub-channels, e.g. three sub-channels give five items.
                if (mode != 2) {
                    categories.clear()
                } else {
                    categories.clear()
                    val popular = AppContext.context.getString(2131952707)
                    categories.add(CategoryItem("popular", popular))
                    val recent = AppContext.context.getString(2131952708)
                    categories.add(CategoryItem("recent", recent))
                    if (subChannels != null && !subChannels.isEmpty()) {
                        for (item in subChannels) {
                            categories.add(item)
                        }
                    }
                }
            }
            if (channel.id == "tiktok_word") {
                val subChannels = channel.subChannels
                val words = NewsCache.tiktokWords
                // The word cache is cleared before refilling, so a channel without sub-channels
                // leaves it empty.
                words.clear()
                if (subChannels != null && !subChannels.isEmpty()) {
                    words.addAll(subChannels)
                }
            }
        }
        // Records the time elapsed since the news request started, measured after all channels are
        // handled.
        D8.PerfTracker.trackDuration(System.currentTimeMillis() - app.feed.NewsStats.requestStartTime, "news_channel")
    }
}
