/*
 * Turns the progress ring into a gauge of used memory, scheduling a cache check five seconds after
 * it is attached. The total memory is read once at construction. updateCacheProgress reads free
 * memory and sets the ring to the used percentage, either now or after a delay. When asked, it
 * also builds a title from CacheClearManager and hands it to the main handler. A detached flag,
 * toggled on attach and detach, gates scheduling.
 */
package com.mi.appfinder.ui.globalsearch.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import app.async.TaskRunner
import app.finder.dispatch.DispatchRunnable
import app.memory.CacheClearManager
import listener.OnProgressChangedListener
import app.thread2.ThreadPools
import app.util7.DeviceMemory
import miui.util.HardwareInfo
import logging.Logger
import kotlin.math.max

class CleanView(
    context: Context, attrs: AttributeSet?,
) : CircleProgressView(context, attrs) {

    private val tag = "CleanView"

    private val checkDelay: Long = 5 * 1000L

    var lastCacheSize = 0
    var cachedSize = 0

    lateinit var clearCacheManager: CacheClearManager
    var totalMemoryMb = 8 * 1024  // 默认8GB

    init {
        initMemoryInfo()
    }


    fun initMemoryInfo() {
        clearCacheManager = CacheClearManager(context)
        // The two sources are divided by different factors and the larger quotient wins. For
        // example, 8,000,000,000 from each gives 7629 and 8000, so 8000 is used.
        totalMemoryMb = max(
            HardwareInfo.getTotalPhysicalMemory() / 1024 / 1024,
            DeviceMemory.getTotalMemory() / 1000 / 1000
        ).toInt()
    }

    /**
     * 每5秒检查一次缓存
     */
    val cacheCheckRunnable = DispatchRunnable(this, 16)

    /**
     * 调度缓存检查任务
     */
    fun scheduleCacheCheck() {
        // detached starts true, so nothing is scheduled before the first attach. Removing first
        // keeps at most one check pending.
        if (!detached) {
            removeCallbacks(cacheCheckRunnable)
            Build.DEVICE
            postDelayed(cacheCheckRunnable, checkDelay)
        }
    }

    private var progressRunnable: Runnable? = null
    fun updateCacheProgress(delay: Long, cacheSize: Int, updateUI: Boolean) {
        // 获取系统剩余内存
        val currentFreeMemory = CacheClearManager.getFreeMemoryMb()
        val currentUsedMemory = totalMemoryMb - currentFreeMemory
        Logger.info(
            tag,
            "updateCacheProgressDelay updateCacheProgressDelay:$cacheSize delay:$delay currentUsedMemory:$currentUsedMemory"
        )
        // A pending delayed update is cancelled so only the latest reading reaches the ring.
        progressRunnable?.let { removeCallbacks(it) }
        // The ring shows the used memory as a percentage of the total.
        progressRunnable = Runnable { setProgress(currentUsedMemory * 100 / totalMemoryMb) }
        // A zero or negative delay applies the progress at once and clears the runnable.
        if (delay > 0) {
            postDelayed(progressRunnable, delay)
        } else {
            progressRunnable?.run()
            progressRunnable = null
        }
        if (updateUI) {
            // The formatted title is used only when cacheSize exceeds the used memory. It is
            // filled with that difference and the free memory, and otherwise the summary is used.
            val title = if (cacheSize - currentUsedMemory > 0) {
                String.format(
                    clearCacheManager.title, CacheClearManager.formatMemorySize(
                        (cacheSize - currentUsedMemory).toLong()
                    ), CacheClearManager.formatMemorySize(currentFreeMemory.toLong())
                )
            } else {
                clearCacheManager.summary
            }
            ThreadPools.mainHandler.execute(TaskRunner(6, clearCacheManager, title))
        }
    }

    private var detached = true

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
        // 开始检查缓存
        scheduleCacheCheck()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
        // 取消检查任务
        removeCallbacks(cacheCheckRunnable)
    }

    override fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        super.setOnProgressChangedListener(listener)
        // Setting a listener refreshes the ring immediately, without updating the title.
        updateCacheProgress(0, 0, false)
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
