// Stand-in for WorkManager 2.8's generational work ids (the served work-runtime 2.7.1 has ids
// only, so the generation is always 0).
package workspec

import androidx.work.impl.model.WorkSpec

class WorkGenerationalId(@JvmField val workSpecId: String, @JvmField val generation: Int)

object WorkSpecs {
    @JvmStatic
    fun generationalId(workSpec: WorkSpec): WorkGenerationalId = WorkGenerationalId(workSpec.id, 0)
}
