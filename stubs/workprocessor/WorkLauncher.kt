// Stand-in for WorkManager 2.8's work launcher (the served work-runtime 2.7.1 has none): the
// processor it starts work on.
package workprocessor

class WorkLauncher(@JvmField val h: Processor)
