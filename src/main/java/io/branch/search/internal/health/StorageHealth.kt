/*
 * Tracks a disk-full state in one process-wide monitor. refresh raises the flag and stamps the
 * time. start, reached through checkDiskSpace, does nothing unless the flag is raised and 30
 * minutes have passed since the last stamp, and only then probes free space. When the probe
 * succeeds it clears the flag, notifies the weakly held listeners and ends the process.
 */
package io.branch.search.internal.health

import android.content.Context
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess

object StorageHealth {
    fun checkDiskSpace(context: Context) {
        monitor.start(context)
    }

    val monitor: HealthMonitor = object : HealthMonitor {

        override fun start(context: Context) {
            if (!running.get()) {
                return
            }

            // Because refresh also stamps lastCheck, the first probe after a failure comes at
            // least 30 minutes later.
            if (running.get() && System.currentTimeMillis() < lastCheck + refreshIntervalMillis) {
                return
            }

            val availablePhysicalBytes = getAvailableExternalBytes()
            // A null reading, when external storage is unmounted, skips this shortcut and goes
            // straight to the write probe.
            if (availablePhysicalBytes != null && availablePhysicalBytes < minFreeBytes) {
                lastCheck = System.currentTimeMillis()
                return
            }

            val internalCacheDir = context.filesDir
            val file = File(internalCacheDir, "testFile.dat")
            try {
                // Probe whether a test file of testFileSize bytes still fits on the disk.
                FileOutputStream(file).use { fos ->
                    val buffer = ByteArray(testFileSize)
                    fos.write(buffer)
                }
                // Reached only when the full 7,340,032-byte write succeeded; a failed write leaves
                // the flag raised for the next check.
                running.set(false)
            } catch (t: Throwable) {
                BranchLogger.i(LogCategory.Others, "Disk full", t)
            } finally {
                lastCheck = System.currentTimeMillis()
                file.delete()
            }
            // The disk has room again: let listeners flush, then end the process
            if (!running.get()) {
                listeners.forEach { it.get()?.onUpdate() }
                exitProcess(0)
            }
        }

        private val refreshIntervalMillis = TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES)
        private val testFileSize = 7 * 1024 * 1024 // 7 MB
        // 7,340,032 + 3,670,016 = 11,010,048 bytes; with less external free space than that, the
        // write probe is not attempted.
        private val minFreeBytes = testFileSize + (7 * 1024 * 1024 / 2) // 7 MB + 3.5 MB
        private val running = AtomicBoolean(false)
        private var lastCheck = -1L
        // Collected callbacks are skipped when notifying but their entries stay in the list.
        private val listeners = ArrayList<WeakReference<HealthCallback>>()
        override fun addListener(flushListener: HealthCallback) {
            listeners.add(WeakReference(flushListener))
        }

        override fun refresh() {
            running.set(true)
            lastCheck = System.currentTimeMillis()
        }

        override fun isRunning(): Boolean {
            return running.get()
        }
    }
}
