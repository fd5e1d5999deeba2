// Small replacement for WorkManager 2.9's worker outcome (not served at 2.7.1): the worker ran and gave a
// result, failed with one, or was stopped and must be rescheduled for a reason.
package workimpl

import androidx.work.ListenableWorker

sealed class WorkResultType

class ResultSuccess(val result: ListenableWorker.Result) : WorkResultType()

class ResultFailure(val result: ListenableWorker.Result) : WorkResultType()

class ResultRescheduled(val reason: Int) : WorkResultType()
