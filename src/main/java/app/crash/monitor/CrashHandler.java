/*
 * Catches uncaught exceptions for the process, logs a tagged fatal message, and may report the
 * stack trace. A report bumps a persisted crash counter and starts a monitoring service with the
 * trace. In debug mode every crash is reported; otherwise a crash is reported only when the
 * keyword set is empty or the trace contains one of its entries. After that, the crash goes on to
 * the previously installed handler, or the process kills itself when there is none. A single
 * shared instance is built in the static block.
 */
package app.crash.monitor;

import ads_mobile_sdk.MessageBuilders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import coroutine.BestMatchClickHandler;

import com.miui.zeus.monitor.crash.CrashMonitorService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import common.AdLog;
import storage.PreferenceStore;
import util.AppConfig;
import report.AppReportHelper;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Context context;
    public boolean debugMode;
    public String moduleName;
    /**
     * Despite the name, its entries choose which non-debug crashes get reported; it is wrapped as
     * a synchronized set so it can be changed from other threads while a crash iterates it.
     */
    public Set ignoredKeywords;
    /**
     * Handler that receives each crash after reporting; when null, the process kills itself
     * instead.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public PreferenceStore preferences;
    public static final CrashHandler instance;
    public boolean reporting;
    public boolean initialized;

    static {
        CrashHandler handler = new CrashHandler();
        handler.ignoredKeywords = Collections.synchronizedSet(new HashSet());
        instance = handler;
    }

    public final void addCrashAndReport(String msg) {
        try {
            // Locks on the store so concurrent crashes do not lose an increment; a null store
            // throws here and is only logged by the catch below.
            synchronized (this.preferences) {
                // A missing key counts as 0, so the first recorded crash stores 1.
                int crashNum = this.preferences.prefs.getInt("key_crash_num", 0) + 1;
                SharedPreferences.Editor editor = this.preferences.prefs.edit();
                editor.putInt("key_crash_num", crashNum);
                editor.apply();
            }
            Context mContext = this.context;
            boolean isDebug = this.debugMode;
            String module = this.moduleName;

            // The service is started only when all three values are present; otherwise the crash
            // is counted but not sent.
            if (mContext != null && !TextUtils.isEmpty(msg) && !TextUtils.isEmpty(module)) {
                Intent intent = new Intent(mContext, CrashMonitorService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("exception", msg);
                intent.putExtra("debug", isDebug);
                intent.putExtra("moduleName", module);
                mContext.startService(intent);
            } else {
                AdLog.e("CrashMonitorService", "start error, param is null");
            }
        } catch (Throwable th) {
            // Catching Throwable keeps a reporting failure from throwing out of the crash path and
            // skipping the default handler.
            AdLog.e("CrashMonitorService", "report error: " + th);
        }
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        String threadName = t.getName();
        if (!TextUtils.isEmpty(threadName)) {
            // Digit runs become X so that crashes from numbered threads share one name, e.g.
            // "pool-3-thread-12" becomes "pool-X-thread-X".
            threadName = t.getName().replaceAll("[0-9]+", "X");
        }

        String tag = "Module[" + this.moduleName + "] " + "Process[" + AppReportHelper.getProcessName() + "] " + "Thread[" + threadName + "] " + "Debug[" + AppConfig.isDebugBuild() + "]";
        String message = "ZEUS-FATAL-EXCEPTION: " + tag;
        AdLog.f("CrashMonitor", message, e);
        // The pid is read before any reporting work, for the kill at the end.
        int pid = Process.myPid();
        if (e != null && this.context != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            String exceptionStr = sw.toString();
            if (!TextUtils.isEmpty(exceptionStr)) {
                // The OR means a debug build turns debug mode on for good, and it is never turned
                // back off here.
                this.debugMode |= AppConfig.isDebugBuild();
                if (this.debugMode) {
                    this.addCrashAndReport(exceptionStr);
                } else if (BestMatchClickHandler.isEmpty(this.ignoredKeywords)) {
                    this.addCrashAndReport(exceptionStr);
                } else {
                    // Outside debug mode only crashes matching one of the keywords are reported
                    Iterator iterator = this.ignoredKeywords.iterator();

                    while (iterator.hasNext()) {
                        // Plain substring match on the full trace text; the first hit reports once
                        // and stops, so several matches still send one report.
                        if (exceptionStr.contains((CharSequence) iterator.next())) {
                            this.addCrashAndReport(exceptionStr);
                            break;
                        }
                    }
                }
            }
        } else {
            AdLog.e("CrashMonitor", "tr or context is null");
        }

        // Delegation happens whether or not the crash was reported, so the earlier handler's
        // behaviour is kept.
        if (this.defaultHandler != null) {
            AdLog.e("CrashMonitor", MessageBuilders.q(message, ", HANDLE WITH DEFAULT HANDLER: ").append(this.defaultHandler).append("!!!").toString());
            this.defaultHandler.uncaughtException(t, e);
        } else {
            AdLog.e("CrashMonitor", message + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            Process.killProcess(pid);
            // Called after killProcess in case the process survives the kill signal.
            System.exit(0);
        }
    }
}
