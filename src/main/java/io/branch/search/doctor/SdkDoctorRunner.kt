package io.branch.search.doctor

import android.content.Context
import io.branch.search.internal.doctor.SdkDoctorImpl
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

public class SdkDoctorRunner {
    internal companion object {

        // Internal scope running the doctor checks on a single background thread
        private val doctorScope = CoroutineScope(
            Executors
                .newSingleThreadExecutor()
                .asCoroutineDispatcher()
        )

        /**
         * Runs the doctor checks in the background and reports the summary to [sdkDoctor].
         */
        @JvmStatic
        public fun execute(context: Context, sdkDoctor: SdkDoctorCallback) {
            // Returns at once; the callback is invoked on the doctor thread, and because the
            // executor has one thread, queued runs execute one after another.
            doctorScope.launch {
                val summary = SdkDoctorImpl().check(context)
                sdkDoctor.result(summary)
            }
        }

        /**
         * Suspends while the doctor checks are executed.
         */
        public suspend fun execute(
            context: Context,
        ): DoctorSummary {
            // Runs in the caller's coroutine context, not doctorScope, so it is not serialized
            // with callback-based runs.
            return SdkDoctorImpl().check(context)
        }
    }
}
