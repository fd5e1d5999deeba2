// Stand-in for WorkManager 2.8's start/stop token (the served work-runtime 2.7.1 has none): the
// generational id of the work it starts.
package app.workprocess

import workspec.WorkGenerationalId

class WorkToken(@JvmField val id: WorkGenerationalId)
