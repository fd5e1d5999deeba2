// Stand-in for WorkManager 2.9's set-foreground step (not served at 2.7.1): work run on the background executor.
package work

fun interface ForegroundTask {
    fun run(): Any?
}
