/*
 * Gathers independent helpers: reading an ad flow config from JSON, asserting ad session state,
 * combining camera state callbacks, parsing and copying SVG path data, checking connectivity,
 * deciding HTTP cacheability, adjusting typeface weight, running a coroutine block undispatched,
 * timing a suspend block, overwriting a file and building a multipart file part. The object keeps
 * no state, and each function works only on its arguments and the platform services it queries, so
 * calls need no order; requireStarted runs requireNotFinished itself. Most misuse surfaces as
 * IllegalStateException, IllegalArgumentException or RuntimeException, while parseFlowConfig and
 * checkConnectionStatus fold errors into null or UNKNOWN.
 */
package app.util5

import Fc.I_2
import Fc.u_2
import Ge.L_2
import Ge.S_2
import Ge.F_2
import Ge.z_2
import R0.d_2
import ads_mobile_sdk.zzcgs
import ads_mobile_sdk.zzcjs
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.hardware.camera2.CameraDevice
import android.net.ConnectivityManager
import android.os.Build
import app.adconfig.AdPrerequisite
import app.adconfig.OfflineAdConfig
import app.expression.EntryBuffer
import com.google.common.io.FileWriteMode
import com.google.gson.r_2
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.internal.util.ConnectivityChecker
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import camera.capture.W_2
import camera.capture.X_2
import android.text.TextUtils
import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import app.cache.base.ResultPageCardImp2Event
import app.cache.base.InvalidQueryAdsImp2Event
import app.finder.bean.AppCardData
import app.finder.bean.ContainerGroupBean
import app.finder.bean.SettingGroupBean
import app.finder.dispatch.SearchSource
import search.sections.ContainerSearchSection
import search.sections.SearchSection
import app.finder.section.SearchSectionType
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.search2.SearchBarController
import app.tracking.SuggestionLoader
import app.util4.ExceptionUtils
import app.util4.ViewUtils
import app.util2.CommonUtils as AppUtils
import app.util7.TextFilter
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import model.BodyEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SearchInAppGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.WidgetGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.toggles.ToggleItem

/** Functions of CommonUtils that nothing in the app calls, kept whole. */
object CommonUtilsLib {
    /**
     * 从 JSON 构建 [OfflineAdConfig]，读取广告流程配置字段。
     * @param r 广告流程配置 JSON 对象
     * @return 构建好的 OfflineAdConfig 实例；构建过程中出现异常则返回 null
     */
    fun parseFlowConfig(r: r_2): OfflineAdConfig? =
        try {
            // Codes 1 and 2 select CLICK and NOTIFICATION_CLICK; every other code, 0 included,
            // maps to UNDEFINED.
            val impressionPrerequisite = when (zzcjs.zzm(r, "impression_prerequisite", 0)) {
                1 -> AdPrerequisite.CLICK
                2 -> AdPrerequisite.NOTIFICATION_CLICK
                else -> AdPrerequisite.UNDEFINED
            }
            val clickPrerequisite = when (zzcjs.zzm(r, "click_prerequisite", 0)) {
                1 -> AdPrerequisite.CLICK
                2 -> AdPrerequisite.NOTIFICATION_CLICK
                else -> AdPrerequisite.UNDEFINED
            }
            OfflineAdConfig(
                impressionPrerequisite,
                clickPrerequisite,
                zzcjs.zzl(r, "notification_flow_enabled", false),
            )
        } catch (e: Exception) {
            // Any exception while reading fields is passed to zzcgs.zze and turned into null, so
            // callers must handle a missing config.
            zzcgs.zze(e)
            null
        }

    /** 强制断言当前会话必须在运行中：未启动或已结束均抛 IllegalStateException。 */
    fun requireStarted(h: h6.h_2) {
        if (!h.f) throw IllegalStateException("AdSession is not started")
        // The started check runs first, so a session that was never started reports that, even
        // when it is also flagged finished.
        requireNotFinished(h)
    }

    /** 强制断言当前会话未结束；已结束则抛 IllegalStateException。 */
    fun requireNotFinished(h: h6.h_2) {
        if (h.g) throw IllegalStateException("AdSession is finished")
    }

    /** 未指定属性且容量为 Int.MAX_VALUE 时复用默认实例，否则新建。 */
    fun withCapacity(properties: Ta.P_2?, capacity: Int): Ta.d0_2 {
        if (capacity == Int.MAX_VALUE && properties == null) {
            return Ta.P_2.b
        }
        return Ta.d0_2(properties, capacity)
    }

    /** 合并多个相机状态回调：空列表返回空实现，单个直接返回，多个则组合。 */
    fun combineStateCallbacks(callbacks: ArrayList<CameraDevice.StateCallback>): CameraDevice.StateCallback {
        if (callbacks.isEmpty()) {
            return X_2()
        }
        if (callbacks.size == 1) {
            return callbacks[0]
        }
        return W_2(callbacks)
    }

    /** 用 [exception] 构建失败结果对象。 */
    fun failureOf(exception: Throwable): ec.l_2 = ec.l_2(exception)

    /**
     * 解析 SVG 路径字符串为路径节点数组。
     *
     * 以字母（'e'/'E' 除外，它们属于指数记法）作为命令边界，
     * 每个命令节点解析为命令字符加上对应的浮点数参数数组。
     */
    fun parsePathNodes(path: String): Array<d_2> {
        val list = ArrayList<d_2>()
        var start = 0
        var end = 1
        while (end < path.length) {
            // 寻找下一个命令字符边界
            while (end < path.length) {
                val c = path[end]
                // (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies from 'A' to 'Z' inclusive,
                // and likewise for lower case, so any letter except e and E marks the next
                // command.
                if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                    break
                }
                end++
            }
            // The segment runs from one command letter up to the next and is trimmed, and a
            // segment that is blank after trimming adds no node.
            val str = path.substring(start, end).trim()
            if (str.isNotEmpty()) {
                val floatArray: FloatArray
                // z and Z close the path and take no numbers, so their node gets an empty array.
                if (str[0] != 'z' && str[0] != 'Z') {
                    try {
                        // The segment length is an upper bound on how many numbers it can hold,
                        // since each number needs at least one character; only count slots are
                        // filled.
                        val fArr = FloatArray(str.length)
                        val length = str.length
                        var count = 0
                        // Parsing starts at 1 to skip the command letter.
                        var pos = 1
                        while (pos < length) {
                            var isPrevExponential = false
                            var hasDot = false
                            var endOfNumber = false
                            var endWithNegOrDot = false
                            var current = pos
                            // 扫描当前数字 token 边界
                            while (current < str.length) {
                                when (str[current]) {
                                    ' ' -> {
                                        isPrevExponential = false
                                        endOfNumber = true
                                    }
                                    'E', 'e' -> isPrevExponential = true
                                    ',' -> {
                                        isPrevExponential = false
                                        endOfNumber = true
                                    }
                                    '-' -> {
                                        // 非首字符且不紧跟指数符号的负号开启下一个数字
                                        if (current != pos && !isPrevExponential) {
                                            endOfNumber = true
                                            endWithNegOrDot = true
                                        }
                                        isPrevExponential = false
                                    }
                                    '.' -> {
                                        // 第二个小数点开启下一个数字
                                        if (!hasDot) {
                                            hasDot = true
                                        } else {
                                            endOfNumber = true
                                            endWithNegOrDot = true
                                        }
                                        isPrevExponential = false
                                    }
                                    else -> isPrevExponential = false
                                }
                                if (endOfNumber) break
                                current++
                            }
                            // Consecutive separators, such as a comma after a space, leave an
                            // empty token, which is skipped rather than parsed.
                            if (pos < current) {
                                fArr[count] = str.substring(pos, current).toFloat()
                                count++
                            }
                            // 以负号或小数点结尾时，该字符属于下一个数字
                            pos = if (endWithNegOrDot) current else current + 1
                        }
                        floatArray = copyOfFloats(fArr, count)
                    } catch (e: NumberFormatException) {
                        // A malformed number fails the whole call, with the offending segment
                        // quoted in the message.
                        throw RuntimeException("error in parsing \"$str\"", e)
                    }
                } else {
                    floatArray = FloatArray(0)
                }
                list.add(d_2(str[0], floatArray))
            }
            start = end
            end++
        }
        // A single letter at the very end, as in M1 2z, is never reached by the loop and is added
        // here with no numbers; a one-character path such as z goes the same way, and an empty
        // path yields an empty array.
        if (end - start == 1 && start < path.length) {
            list.add(d_2(path[start], FloatArray(0)))
        }
        return list.toTypedArray()
    }

    /**
     * 创建路径节点数组的拷贝。
     * 逐个复制每个节点，避免浅拷贝共享引用。
     */
    fun copyPathNodes(source: Array<d_2>): Array<d_2> =
        Array(source.size) { i -> d_2(source[i]) }

    /** 断言当前会话来自 NATIVE 广告位；否则抛 IllegalStateException。 */
    fun checkNativeImpression(h: h6.h_2) {
        if (h6.f_2.NATIVE != h.b.g) {
            throw IllegalStateException("Impression event is not expected from the Native AdSession")
        }
    }

    /** 查询当前网络连接状态；缺少权限或查询失败时返回对应状态。 */
    fun checkConnectionStatus(context: Context, logger: ILogger): ConnectivityChecker.Status {
        // Outcomes are checked in order: no ConnectivityManager gives UNKNOWN, a missing
        // ACCESS_NETWORK_STATE permission gives NO_PERMISSION, and then the active network decides
        // between CONNECTED and NOT_CONNECTED.
        val manager = findConnectivityManager(context, logger) ?: return ConnectivityChecker.Status.UNKNOWN
        val status: ConnectivityChecker.Status
        if (!i5.b_2.n(context, "android.permission.ACCESS_NETWORK_STATE")) {
            logger.log(SentryLevel.INFO, "No permission (ACCESS_NETWORK_STATE) to check network status.")
            status = ConnectivityChecker.Status.NO_PERMISSION
        } else {
            status = try {
                val activeNetworkInfo = manager.activeNetworkInfo
                if (activeNetworkInfo == null) {
                    logger.log(SentryLevel.INFO, "NetworkInfo is null, there's no active network.")
                    ConnectivityChecker.Status.NOT_CONNECTED
                } else if (activeNetworkInfo.isConnected) {
                    ConnectivityChecker.Status.CONNECTED
                } else {
                    ConnectivityChecker.Status.NOT_CONNECTED
                }
            } catch (e: Throwable) {
                // Any Throwable from the lookup is logged at ERROR and reported as UNKNOWN instead
                // of propagating.
                logger.log(SentryLevel.ERROR, "Could not retrieve Connection Status", e)
                ConnectivityChecker.Status.UNKNOWN
            }
        }
        return status
    }

    /**
     * 判断 HTTP 响应是否可缓存。
     *
     * 判定逻辑：
     * 1. 响应状态码为 200/410/414/501/203/204/300/301/308/404/405 → 进入 no-store 检查；
     * 2. 302/307 需要额外验证（Expires / max-age / public / private）；
     * 3. 响应或请求的 Cache-Control 包含 no-store → 不可缓存。
     */
    fun isResponseCacheable(response: S_2, request: L_2): Boolean {
        // Statuses outside the listed sets are never cacheable; 500, for example, returns false
        // here.
        when (response.j_2) {
            200, 410, 414, 501, 203, 204 -> {}
            302, 307 -> {
                // A 302 or 307 stays eligible only if it has an Expires header, a c value other
                // than -1, or the f or e flag set in f(); with none of these it is rejected.
                if (response.h("Expires", null) == null &&
                    response.f().c == -1 &&
                    !response.f().f &&
                    !response.f().e
                ) {
                    return false
                }
            }
            308, 300, 301, 404, 405 -> {}
            else -> return false
        }
        // A true b flag in the response's f() rejects the response, even for statuses that passed
        // above.
        if (response.f().b) {
            return false
        }
        // The request's value is built from request.c on first use and stored in request.f, so
        // later calls on the same request reuse it.
        var cacheControl = request.f
        if (cacheControl == null) {
            cacheControl = b2.s_2.o(request.c)
            request.f = cacheControl
        }
        return !cacheControl.b
    }

    /**
     * 根据 Configuration 的 fontWeightAdjustment 创建字重调整后的 Typeface。
     * 仅在 API 31+ 且配置有有效值时生效，否则返回 null。
     */
    fun createWeightAdjustedTypeface(configuration: Configuration, typeface: Typeface?): Typeface? {
        // Returns null rather than the input typeface when the SDK is below 31, the adjustment is
        // 0 or Int.MAX_VALUE, or no typeface is given.
        if (Build.VERSION.SDK_INT < 31 ||
            configuration.fontWeightAdjustment == Int.MAX_VALUE ||
            configuration.fontWeightAdjustment == 0 ||
            typeface == null
        ) {
            return null
        }
        // The new weight is the adjustment added to the current weight, passed along with bounds 1
        // and 1000; weight 400 with adjustment 300 gives 700.
        return Typeface.create(
            typeface,
            j2.f_2.g(configuration.fontWeightAdjustment + typeface.weight, 1, 1000),
            typeface.isItalic,
        )
    }

    /**
     * 在当前线程直接执行 [block]（接收者为 [receiver]，续体为 [coroutine]）。
     * 若未挂起，则立即完成 [coroutine] 并返回其结果；异常结果直接抛出。
     */
    fun runUndispatched(
        coroutine: Lc.s_2,
        receiver: Lc.s_2,
        block: (Any?, Any?) -> Any?,
    ): Any? {
        // block runs on the calling thread, and an exception it throws is wrapped in u_2(e, false)
        // so that it goes through the same completion path as a normal result.
        val result: Any? = try {
            block(receiver, coroutine)
        } catch (e: Throwable) {
            u_2(e, false)
        }
        var returned: Any? = COROUTINE_SUSPENDED
        // A suspended block returns COROUTINE_SUSPENDED unchanged; otherwise the result goes to
        // coroutine.S, and a returned I_2.e also makes the method report COROUTINE_SUSPENDED.
        if (result !== returned) {
            val state = coroutine.S(result)
            if (state !== I_2.e) {
                // A u_2 state rethrows its a field; any other state is passed through I_2.G and
                // returned.
                if (state is u_2) {
                    throw state.a
                }
                returned = I_2.G(state)
            }
        }
        return returned
    }

    /**
     * 计时挂起块：统计 [block] 执行耗时（纳秒），并以 "time" 为键通过 [reporter] 上报。
     *
     * @param reporter 上报器
     * @param message  统计项标识文本
     * @param block    待统计执行时间的挂起代码块
     * @return 挂起块的返回值
     */
    suspend fun timeSuspendBlock(
        reporter: EntryBuffer,
        message: String,
        block: suspend () -> Any?,
    ): Any? {
        val clock = nb.a.b
        val startNs = clock.nanoTime()
        // If block throws, the exception propagates and nothing is reported, and any time spent
        // suspended counts toward the measured interval.
        val result = block()
        val endNs = clock.nanoTime()
        reporter.report(message, mapOf("time" to (endNs - startNs)))
        return result
    }

    /**
     * 将字节数组写入文件（覆盖写入）。
     */
    fun writeBytes(bytes: ByteArray, file: File) {
        // The mode set is built from an empty array, so APPEND is absent and the stream opens in
        // overwrite mode, truncating any existing file.
        val modes = arrayOf<FileWriteMode>()
        val modeSet = com.google.common.collect.b0_2.t(modes)
        val closer = com.google.common.io.i_2()
        try {
            val stream: OutputStream = FileOutputStream(file, modeSet.contains(FileWriteMode.APPEND))
            // The stream is registered with closer before writing, so both the success path and
            // the failure path close it through closer.close().
            closer.h.addFirst(stream)
            stream.write(bytes)
            stream.flush()
        } catch (e: Throwable) {
            try {
                // Records the failure in closer.i, then rethrows IOException, RuntimeException and
                // Error as they are and wraps any other Throwable in RuntimeException; the finally
                // block still closes the stream.
                closer.i = e
                if (e is IOException) throw e
                if (e is RuntimeException) throw e
                if (e !is Error) throw RuntimeException(e)
                throw e
            } finally {
                closer.close()
            }
        }
        closer.close()
    }

    /**
     * 构建名为 "file" 的 form-data 分段，[fileName] 非空时附带 filename。
     */
    fun createFilePart(fileName: String?, body: Ge.P_2): F_2 {
        // The disposition is form-data; name= followed by file quoted by
        // ViewUtils.appendQuotedString, plus ; filename= and the quoted name when fileName is not
        // null.
        val builder = StringBuilder("form-data; name=")
        ViewUtils.appendQuotedString(builder, "file")
        if (fileName != null) {
            builder.append("; filename=")
            ViewUtils.appendQuotedString(builder, fileName)
        }
        val disposition = builder.toString()
        // The loop bound 19 is the length of Content-Disposition, and a character below '!' or at
        // 0x7f or above makes the call throw with its code and index.
        val namesAndValues = ArrayList<String>(20)
        // 校验头名称中的每个字符均为可见 ASCII
        for (index in 0 until 19) {
            val c = "Content-Disposition"[index]
            if ('!' > c || c >= '\u007f') {
                val message = He.b_2.h(
                    "Unexpected char %#04x at %d in header name: %s",
                    c.code,
                    index,
                    "Content-Disposition",
                ).toString()
                throw IllegalArgumentException(message)
            }
        }
        namesAndValues.add("Content-Disposition")
        namesAndValues.add(disposition.trim())
        val headers = z_2(namesAndValues.toTypedArray())
        // The part may not carry Content-Type or Content-Length, and either header makes the call
        // throw IllegalArgumentException.
        if (headers.a("Content-Type") != null) {
            throw IllegalArgumentException("Unexpected header: Content-Type")
        }
        if (headers.a("Content-Length") != null) {
            throw IllegalArgumentException("Unexpected header: Content-Length")
        }
        return F_2(headers, body)
    }

    /**
     * 安全读取结果值：若 [r] 为失败对象，则抛出其中的原始异常。
     */
    fun throwOnFailure(r: Any?) {
        if (r is ec.l_2) throw r.g
    }
}
