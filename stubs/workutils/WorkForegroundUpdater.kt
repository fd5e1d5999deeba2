// Stand-in for WorkManager 2.8's foreground updater state: the work spec store and the processor
// whose workers it moves to the foreground.
package workutils

import androidx.work.impl.model.WorkSpecDao
import workprocessor.Processor

class WorkForegroundUpdater(@JvmField val workSpecDao: WorkSpecDao, @JvmField val processor: Processor)
