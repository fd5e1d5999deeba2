/*
 * Bundles several unrelated helpers behind three untyped fields, source, holder and config, whose
 * meaning is fixed by the constructor that built the instance. Each method casts those fields back
 * to the types its own constructor stored, so a method called on an instance built by a different
 * constructor fails with a ClassCastException. The roles are: reading image headers over a
 * rewindable file descriptor, resolving styled attributes from a TypedArray, parsing a DSN or
 * verifying a JWT, correcting camera output sizes with a per-format cache, completing futures or
 * latches, and reading settings toggles. getInstance keeps one shared instance built from the
 * application context.
 */
package app.camera.compat

import app.fenvevik.DispatchingFunction
import B.ExceptionWrapper
import concurrent.callbacks.Completer
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import L.ResultHandler
import L.Tasks
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import imaging.ImageTypeReader
import app.quicksettings.QuickSettingsManager
import Q0.FontResolver
import logging.Logger as CameraLog
import app.search.config.AppHelper
import app.search.config2.SearchPrefs
import app.search7.SettingType
import app.search7.ToggleItem
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.hardware.camera2.params.StreamConfigurationMap
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.View
import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk
import app.connectivity.HotspotController
import app.connectivity.StateController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.squareup.picasso3.RequestHandler
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.google.common.util.concurrent.ListenableFuture
import com.xiaomi.onetrack.MiscHelpers
import strategy.Toggleable
import app.search.settings.Observer
import app.search.settings.SearchSettingsFragment
import app.dispatch5.ImageSession
import app.dispatch5.SizeQuirks
import app.bridge.StreamConfigWrapper
import androidx.preference.DropDownPreference
import app.image.ImageUtils
import androidx.core.content.res.ResourcesCompat.FontCallback
import n.ResourceCache
import ob.JwtVerifierFactory
import org.json.JSONObject
import app.config2.Preconditions
import io.jsonwebtoken.Claims
import q3.EventBus
import io.jsonwebtoken.lang.Assert
import devicequirks.CameraQuirks
import java.io.FileInputStream
import java.io.IOException
import java.net.URI
import java.security.KeyFactory
import java.security.interfaces.ECPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class CompatHelper : ResultHandler, ImageTypeReader, BottomSheetCallback, Observer {
    /**
     * Holds a different object per constructor; getFont and verifyJwt also fill it lazily as a
     * per-instance cache.
     */
    @JvmField
    var source: Any? = null

    @JvmField
    var holder: Any? = null

    @JvmField
    var config: Any? = null

    companion object {
        @JvmField
        var instance: CompatHelper? = null

        @JvmStatic
        fun obtain(context: Context, set: AttributeSet?, ints: IntArray, i: Int): CompatHelper {
            // Passes i as defStyleAttr and 0 as defStyleRes; the caller owns the resulting
            // TypedArray and must call recycle once it is done with the attribute getters.
            return CompatHelper(context, context.obtainStyledAttributes(set, ints, i, 0))
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CompatHelper {
            // Synchronized on the companion, so two threads calling at once build only one
            // instance; later calls return it and ignore their context.
            return if (instance == null) {
                CompatHelper(context).also { instance = it }
            } else {
                instance!!
            }
        }
    }

    constructor()

    constructor(context: Context) {
        // Keeps the application context rather than the caller's context, since this instance may
        // be held by the static singleton.
        val applicationContext = context.applicationContext
        this.config = applicationContext
        val controllers = ImageSession(applicationContext).createControllers()
        this.holder = controllers
        this.source = QuickSettingsManager(applicationContext)
        // The listener is registered only when the hotspot entry is a HotspotController, and any
        // exception from registering is swallowed so construction still completes.
        val stateController = controllers[SettingType.HOTSPOT]
        if (stateController is HotspotController) {
            try {
                stateController.registerListener(DispatchingFunction(this, 5))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * TypedArray mode, used by getColorStateList, getDrawable, getCachedDrawable, getFont and
     * recycle.
     */
    constructor(context: Context, typedArray: TypedArray) {
        this.config = context
        this.holder = typedArray
    }

    /**
     * Image-reading mode for getOrientation, getImageType and decodeBitmap; the parser list is
     * tried in its given order.
     */
    constructor(rewinder: ParcelFileDescriptorRewinder, parsers: List<ImageHeaderParser>, byteArrayPool: ArrayPool) {
        this.source = rewinder
        this.holder = parsers
        this.config = byteArrayPool
    }

    constructor(any: Any?, any2: Any?, any3: Any?) {
        this.config = any
        this.holder = any2
        this.source = any3
    }

    constructor(classId: Class<*>, annotationParams: Map<String?, *>?) {
        // The pending list starts empty, so putValue writes straight into annotationParams until
        // entries are added to it.
        this.source = ArrayList<Any>()
        this.config = classId
        this.holder = annotationParams
    }

    // Mode 10 parses a DSN; any other mode takes a JSON payload holding a JWT.
    constructor(dsn: String?, i: Int) {
        // In this branch dsn is parsed as a JSON object, which throws on malformed text; holder
        // gets a fixed base64url key and source stays null, so verifyJwt does the actual
        // verification on its first call.
        if (i != 10) {
            val json = JSONObject(dsn)
            this.config = json
            val verificationKey = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEoDCE0pn9qA8FQhD9DLfPXAPYPRL33QotJRu6DLh56-zonr2MWruAeWp2Zbx8_BruRfzP5FVBbGsRcL_0ZDubVw"
            this.holder = verificationKey
            return
        }

        try {
            Preconditions.requireNonNull(dsn, "The DSN is required.")
            val uri = URI(dsn).normalize()
            val userInfo = uri.userInfo
            if (userInfo == null || userInfo.isEmpty()) {
                throw IllegalArgumentException("Invalid DSN: No public key provided.")
            }
            // A user info without a colon leaves config null; "pub:" splits into "pub" and an
            // empty string, so config becomes "".
            val parts = userInfo.split(":")
            this.holder = parts[0]
            if (((holder as String?).isNullOrEmpty())) {
                throw IllegalArgumentException("Invalid DSN: No public key provided.")
            }
            this.config = if (parts.size > 1) parts[1] else null
            var path = uri.path
            // Stripping one trailing slash lets "/a/42/" still yield the project id "42" instead
            // of an empty one.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length - 1)
            }
            val lastSlashIndex = path.lastIndexOf("/") + 1
            var basePath = path.substring(0, lastSlashIndex)
            // basePath always ends in a slash: path "/42" gives "/" and "/api/42", while an empty
            // path gives basePath "/" and an empty project id, which is rejected.
            if (!basePath.endsWith("/")) {
                basePath += "/"
            }
            val projectId = path.substring(lastSlashIndex)
            if (projectId.isEmpty()) {
                throw IllegalArgumentException("Invalid DSN: A Project Id is required.")
            }

            // The rebuilt URI keeps only scheme, host, port and the new path; user info, query and
            // fragment are dropped, and a missing port stays -1.
            this.source = URI(
                uri.scheme,
                null,
                uri.host,
                uri.port,
                "${basePath}api/$projectId",
                null,
                null
            )
        } catch (e: Throwable) {
            // Every failure, including the IllegalArgumentExceptions thrown above, is wrapped once
            // more, so the specific message is found on the cause.
            throw IllegalArgumentException(e)
        }
    }

    constructor(key: String, authUrl: AppHelper) {
        this.config = key
        this.holder = authUrl
        // Starts empty; joinEnabledNames reads the toggles later placed in this map.
        this.source = ConcurrentHashMap<Any, Any>()
    }

    @Throws(IOException::class)
    override fun getOrientation(): Int {
        // Tries each parser in order and returns the first orientation other than -1; an empty
        // parser list or all parsers failing to tell gives -1.
        val parcelFileDescriptorImageReader = this.source as ParcelFileDescriptorRewinder
        val byteArrayPool = this.config as ArrayPool
        val imageHeaderParsers = this.holder as List<ImageHeaderParser>
        for (imageHeaderParser in imageHeaderParsers) {
            var inputStream: RecyclableBufferedInputStream? = null
            // Each parser reads from a fresh stream; the descriptor is rewound afterwards.
            val orientation: Int = try {
                inputStream = RecyclableBufferedInputStream(
                    FileInputStream(parcelFileDescriptorImageReader.rewindAndGet().fileDescriptor),
                    byteArrayPool
                )
                imageHeaderParser.getOrientation(inputStream, byteArrayPool)
            } finally {
                inputStream?.release()
                // The rewind in finally runs even when a parser throws, so the next parser,
                // getImageType and decodeBitmap all start from the first byte.
                parcelFileDescriptorImageReader.rewindAndGet()
            }
            if (orientation != -1) {
                return orientation
            }
        }
        return -1
    }

    /**
     * Nothing to do when ready; the interface requires the override.
     */
    override fun onReady() {}

    /**
     * The result page's sheet, built with (page, adjust button, edit layout): collapsed, the adjust
     * button stands in for the edit layout; expanded, the edit layout is back. An edit layout that
     * the page keeps INVISIBLE (searches that never edit) is left as it is.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        val adjustBtn = holder as View
        val editLayout = source as View
        if (editLayout.visibility == View.INVISIBLE) {
            return
        }
        // Dragging, settling, hidden and half-expanded states leave both views as they are.
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            editLayout.visibility = View.GONE
            adjustBtn.visibility = View.VISIBLE
        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            editLayout.visibility = View.VISIBLE
            adjustBtn.visibility = View.GONE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

    fun verifyJwt(): Claims? {
        // Claims from an earlier successful call are cached in source, so the token is parsed and
        // its signature checked only once per instance.
        val existingVerifier = source as Claims?
        if (existingVerifier != null) {
            return existingVerifier
        }

        try {
            // The key text is base64url-decoded and read as an X.509 SubjectPublicKeyInfo for an
            // EC key; a key of any other type fails the cast and lands in the catch below.
            val keyBytes = Base64.getUrlDecoder().decode(holder as String)
            val keyFactory = KeyFactory.getInstance("EC")
            val keySpec = X509EncodedKeySpec(keyBytes)
            val publicKey = keyFactory.generatePublic(keySpec) as ECPublicKey

            val parser = JwtVerifierFactory.newParser()
            Assert.notNull(publicKey, "signing key cannot be null.")
            parser.signingKey = publicKey
            // The token is read from the data.jwt entry of the JSON payload; a missing entry
            // throws JSONException, handled below.
            val token = (config as JSONObject).getJSONObject("data").getString("jwt")
            // substringAfterLast returns "" when there is no dot or the token ends in a dot, so a
            // token such as "a.b." is rejected before it reaches the parser.
            if (token.substringAfterLast('.', "").isEmpty()) {
                throw IllegalArgumentException("JWT has no signature")
            }
            val verifier = parser.parse(token)
                .body as Claims?
            source = verifier
            return verifier
        } catch (e: Exception) {
            // Every failure, including a bad key, missing JSON entries or a rejected signature,
            // surfaces as a RuntimeException carrying only the original message.
            throw RuntimeException("drasatia JWT verify failed: ${e.message}")
        }
    }

    @Throws(IOException::class)
    override fun getImageType(): ImageHeaderParser.ImageType {
        // Same loop as getOrientation: the first type other than UNKNOWN wins, and UNKNOWN comes
        // back when no parser recognises the data.
        val parcelFileDescriptorImageReader = this.source as ParcelFileDescriptorRewinder
        val byteArrayPool = this.config as ArrayPool
        val imageHeaderParsers = this.holder as List<ImageHeaderParser>
        for (imageHeaderParser in imageHeaderParsers) {
            var imageReader: RecyclableBufferedInputStream? = null
            // Each parser reads from a fresh stream; the descriptor is rewound afterwards.
            val type: ImageHeaderParser.ImageType = try {
                imageReader = RecyclableBufferedInputStream(
                    FileInputStream(parcelFileDescriptorImageReader.rewindAndGet().fileDescriptor),
                    byteArrayPool
                )
                imageHeaderParser.getType(imageReader)
            } finally {
                imageReader?.release()
                parcelFileDescriptorImageReader.rewindAndGet()
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN
    }

    /**
     * Rewinds before decoding so earlier header reads do not shift the start; BitmapFactory
     * returns null when the data cannot be decoded or only bounds are requested.
     */
    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? =
        BitmapFactory.decodeFileDescriptor(
            (source as ParcelFileDescriptorRewinder).rewindAndGet().fileDescriptor,
            null,
            options
        )

    fun getColorStateList(index: Int): ColorStateList? =
        (holder as TypedArray).run {
            if (hasValue(index)) getResourceId(index, 0)
                .takeIf { it != 0 }
                ?.let { androidx.appcompat.content.res.AppCompatResources.getColorStateList(config as Context, it) }
            else null
        } ?: (holder as TypedArray).getColorStateList(index)

    fun isStateEnabled(type: SettingType): Boolean =
        (holder as Map<SettingType, StateController>)[type]?.getCurrentState() ?: false

    override fun restorePreference() {
        // config is the settings name here: the component switch is set on and the corpus switch
        // off, then the dropdown is reset to the fragment's normal scope key.
        val settingsName = config as String
        SearchPrefs.setComponentSwitch(settingsName, true)
        SearchPrefs.setCorpusSwitch(settingsName, false)
        (holder as DropDownPreference).value = (source as SearchSettingsFragment).normalScopeKey
    }

    fun getDrawable(index: Int): Drawable? {
        val typedArray = holder as TypedArray
        // Resource ids go through ImageUtils with the stored context; an id of 0 or a missing
        // value falls back to the TypedArray's own drawable.
        if (typedArray.hasValue(index)) {
            val resourceId = typedArray.getResourceId(index, 0)
            if (resourceId != 0) {
                return ImageUtils.getDrawable(resourceId, config as Context)
            }
        }
        return typedArray.getDrawable(index)
    }

    fun getCachedDrawable(index: Int): Drawable? =
        (holder as TypedArray).run {
            // Unlike getDrawable there is no TypedArray fallback, so a missing attribute or an id
            // of 0 gives null.
            if (hasValue(index)) getResourceId(index, 0)
                .takeIf { it != 0 }
                ?.let { resourceId ->
                    val cache = ResourceCache.get()
                    val context = config as Context
                    // The cache is shared across callers, so its manager is only used while
                    // holding the cache's lock.
                    synchronized(cache) {
                        cache.manager.getDrawable(resourceId, context, true)
                    }
                }
            else null
        }

    fun recycle() {
        (holder as TypedArray).recycle()
    }

    /**
     * Order follows the map's iteration order, not insertion; with no enabled toggle the result is
     * an empty string.
     */
    fun joinEnabledNames(): String = (source as ConcurrentHashMap<String, Toggleable>)
        .values
        .filter { it.isEnabled() }
        .joinToString(",") { it.name }

    /**
     * Returns a new item with id, title, type and payload copied, the given enabled flag, and only
     * the status text recomputed.
     */
    fun withStatusText(item: ToggleItem, enabled: Boolean): ToggleItem {
        val context = config as Context
        val type = item.type
        val statusText = if (type == SettingType.WIFI) {
            val wifiState =
                (context.getSystemService("wifi") as WifiManager).wifiState
            // Network type 1 is ConnectivityManager.TYPE_WIFI; the wifi states compared below are
            // WIFI_STATE_ENABLING (2) and WIFI_STATE_ENABLED (3).
            val networkInfo =
                (context.getSystemService("connectivity") as ConnectivityManager).getNetworkInfo(
                    1
                )
            if (networkInfo != null) {
                // A connected wifi network takes its own string regardless of the radio state;
                // while it is connecting, the state picks between the enabling and enabled
                // strings.
                if (networkInfo.isConnected) {
                    context.getString(2131952891)
                } else if (networkInfo.isConnectedOrConnecting) {
                    if (wifiState == 2) {
                        context.getString(2131952894)
                    } else {
                        context.getString(2131952893)
                    }
                } else {
                    when (wifiState) {
                        2 -> context.getString(2131952894)
                        3 -> context.getString(2131952893)
                        else -> context.getString(2131952892)
                    }
                }
            } else {
                // With no wifi network info, the string depends only on the radio state; for
                // example, state 3 yields the same string as an enabled toggle in the on/off
                // branch.
                when (wifiState) {
                    2 -> context.getString(2131952894)
                    3 -> context.getString(2131952893)
                    else -> context.getString(2131952892)
                }
            }
        } else {
            // The first five setting types show an on/off status.
            if (type.ordinal in 0..4) {
                if (enabled) {
                    context.getString(2131952893)
                } else {
                    context.getString(2131952892)
                }
            } else {
                // Types past the first five keep their existing summary unchanged.
                item.summary
            }
        }
        return ToggleItem(item.id, item.title, statusText, enabled, item.type, item.payload)
    }

    fun getFont(index: Int, style: Int, fontCallback: FontCallback?): Typeface? {
        val resourceId: Int = (holder as TypedArray).getResourceId(index, 0)
        // An attribute without a font resource returns null before any context work.
        if (resourceId == 0) {
            return null
        }
        // A single TypedValue is created on first use and reused as scratch space on later calls;
        // this relies on source being null in the TypedArray mode.
        if (source == null) {
            source = TypedValue()
        }
        val value = source as TypedValue
        val context = config as Context
        // A restricted context cannot load resources, so null is returned instead of calling the
        // resolver.
        return if (context.isRestricted) null else FontResolver.loadFont(
            context,
            resourceId,
            value,
            style,
            fontCallback,
            true,
            false
        )
    }

    fun getOutputSizes(format: Int): Array<Size>? {
        var sizes: Array<Size>? = null
        // source is a per-format cache; a hit returns a clone so callers cannot change the cached
        // array.
        val cache = source as HashMap<Int, Array<Size>?>
        if (cache.containsKey(format)) {
            return if (cache[format] != null) cache[format]?.clone() else null
        }
        try {
            sizes = ((config as StreamConfigWrapper).streamConfigurationMap as StreamConfigurationMap)
                .getOutputSizes(format)
        } catch (th: Throwable) {
            CameraLog.warnWithError(
                "StreamConfigurationMapCompat",
                "Failed to get output sizes for $format",
                th
            )
        }

        if (sizes.isNullOrEmpty()) {
            CameraLog.warn("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format $format")
            // Null or empty results return before the cache write, so the next call for that
            // format asks the map again.
            return sizes
        }

        val availableSizes = ArrayList<Size>(listOf(*sizes))
        val sizeQuirks = holder as SizeQuirks

        // Append extra supported size(s) even if they are not reported by
        // StreamConfigurationMap#getOutputSizes().
        if (sizeQuirks.extraSizeQuirk != null) {
            // Only the PRIVATE format on this one device model gains extra sizes; extraSizeQuirk
            // merely gates the check.
            val extraSupportedSizes: Array<Size> = if (format == ImageFormat.PRIVATE &&
                "motorola".equals(Build.BRAND, ignoreCase = true) &&
                "moto e5 play".equals(Build.MODEL, ignoreCase = true)
            ) {
                arrayOf(
                    Size(1440, 1080),
                    Size(960, 720)
                )
            } else {
                arrayOf()
            }
            if (extraSupportedSizes.isNotEmpty()) {
                availableSizes.addAll(listOf(*extraSupportedSizes))
            }
        }

        val excludedSizes = sizeQuirks.excludedSizes
        // Sizes are excluded only when CameraQuirks holds an ExcludedSupportedSizesQuirk;
        // otherwise the list is empty and nothing is removed.
        val problematicSizes: List<Size> = if (CameraQuirks.quirks.get(ExcludedSupportedSizesQuirk::class.java) == null) {
            ArrayList()
        } else {
            val cameraId = excludedSizes.g
            val brand = Build.BRAND
            val tempList = ArrayList<Size>()
            // Brand and device are compared case-insensitively and the first matching branch wins,
            // so a matching device with a different camera or format excludes nothing rather than
            // falling through to the generic checks.
            if ("OnePlus".equals(brand, ignoreCase = true) &&
                "OnePlus6".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0" && format == ImageFormat.JPEG) {
                    tempList.add(Size(4160, 3120)) // 4:3
                    tempList.add(Size(4000, 3000)) // 4:3
                }
            } else if ("OnePlus".equals(brand, ignoreCase = true) &&
                "OnePlus6T".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0" && format == ImageFormat.JPEG) {
                    tempList.add(Size(4160, 3120)) // 4:3
                    tempList.add(Size(4000, 3000)) // 4:3
                }
            } else if ("HUAWEI".equals(brand, ignoreCase = true) &&
                "HWANE".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0" && (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888)) {
                    tempList.add(Size(720, 720)) // 1:1
                    tempList.add(Size(400, 400)) // 1:1
                }
            } else if ("SAMSUNG".equals(brand, ignoreCase = true) &&
                "ON7XELTE".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0") {
                    if (format == ImageFormat.PRIVATE) {
                        tempList.add(Size(4128, 3096)) // 4:3
                        tempList.add(Size(4128, 2322)) // 16:9
                        tempList.add(Size(3088, 3088)) // 1:1
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3264, 1836)) // 16:9
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    } else if (format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(4128, 2322)) // 16:9
                        tempList.add(Size(3088, 3088)) // 1:1
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3264, 1836)) // 16:9
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    }
                } else if (cameraId == "1") {
                    if (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3264, 1836)) // 16:9
                        tempList.add(Size(2448, 2448)) // 1:1
                        tempList.add(Size(1920, 1920)) // 1:1
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    }
                }
            } else if ("SAMSUNG".equals(brand, ignoreCase = true) &&
                "J7XELTE".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0") {
                    if (format == ImageFormat.PRIVATE) {
                        tempList.add(Size(4128, 3096)) // 4:3
                        tempList.add(Size(4128, 2322)) // 16:9
                        tempList.add(Size(3088, 3088)) // 1:1
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3264, 1836)) // 16:9
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    } else if (format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    }
                } else if (cameraId == "1") {
                    if (format == ImageFormat.PRIVATE || format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(2576, 1932)) // 4:3
                        tempList.add(Size(2560, 1440)) // 16:9
                        tempList.add(Size(1920, 1920)) // 1:1
                        tempList.add(Size(2048, 1536)) // 4:3
                        tempList.add(Size(2048, 1152)) // 16:9
                        tempList.add(Size(1920, 1080)) // 16:9
                    }
                }
            } else if ("REDMI".equals(brand, ignoreCase = true) &&
                "joyeuse".equals(Build.DEVICE, ignoreCase = true)
            ) {
                if (cameraId == "0" && format == ImageFormat.JPEG) {
                    tempList.add(Size(9280, 6944)) // 4:3
                }
            } else {
                // Devices with no brand and device match fall back to these two checks; if neither
                // applies, only a warning is logged.
                if (ExcludedSupportedSizesQuirk.f()) {
                    if (format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(3840, 2160)) // 16:9
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3200, 2400)) // 4:3
                        tempList.add(Size(2688, 1512)) // 16:9
                        tempList.add(Size(2592, 1944)) // 4:3
                        tempList.add(Size(2592, 1940)) // ~4:3
                        tempList.add(Size(1920, 1440)) // 4:3
                    }
                } else if (ExcludedSupportedSizesQuirk.e()) {
                    if (format == ImageFormat.YUV_420_888) {
                        tempList.add(Size(4032, 3024)) // 4:3
                        tempList.add(Size(4000, 3000)) // 4:3
                        tempList.add(Size(3264, 2448)) // 4:3
                        tempList.add(Size(3200, 2400)) // 4:3
                        tempList.add(Size(3024, 3024)) // 1:1
                        tempList.add(Size(2976, 2976)) // 1:1
                        tempList.add(Size(2448, 2448)) // 1:1
                    }
                } else {
                    CameraLog.warn("ExcludedSupportedSizesQuirk", "Cannot retrieve list of supported sizes to exclude on this device.")
                }
            }
            tempList
        }

        if (problematicSizes.isNotEmpty()) {
            // removeAll matches by Size equality, that is width and height: OnePlus6 camera "0"
            // with JPEG [4160x3120, 4000x3000, 1920x1080] keeps only 1920x1080.
            availableSizes.removeAll(problematicSizes)
        }

        if (availableSizes.isEmpty()) {
            // An empty result is only warned about; it is still cached and returned as an empty
            // array.
            CameraLog.warn("OutputSizesCorrector", "Sizes array becomes empty after excluding problematic output sizes.")
        }

        val correctedSizes = availableSizes.toTypedArray()
        // The cache keeps its own array and the caller gets a copy.
        cache[format] = correctedSizes
        return correctedSizes.clone()
    }

    override fun onFailure(e: Throwable) {
        // Cancellation fails the completer with a wrapped exception labelled by the source string;
        // any other failure completes it with null rather than an error.
        if (e is CancellationException) {
            Preconditions.checkState(
                null,
                (holder as Completer<*>)
                    .setException(
                        ExceptionWrapper(
                            "${source as String?} cancelled.", e
                        )
                    )
            )
        } else {
            (holder as Completer<*>).set(null)
        }
    }

    override fun onSuccess(o: Any?) {
        // The success value is ignored; the outcome of the future in config is copied into the
        // completer.
        Tasks.propagate(config as ListenableFuture<*>?, holder as Completer<*>)
    }

    fun setFailure(e: Exception?) {
        (source as AtomicReference<Any?>).set(e)
        (holder as CountDownLatch).countDown()
    }

    fun setResult(value: RequestHandler.Result?) {
        (config as AtomicReference<Any?>).set(value)
        (holder as CountDownLatch).countDown()
    }

    // Writes into the latest pending entry if there is one, else into the map itself.
    fun putValue(key: Any?, value: Any?) {
        // Entries in the pending list must be EventBus instances, or the cast below throws.
        val pending = source as ArrayList<*>
        if (pending.isEmpty()) {
            (holder as MutableMap<Any?, Any?>)[key] = value
        } else {
            (MiscHelpers.fromEnd(1, pending) as EventBus).params.put(key, value)
        }
    }
}
