package app.news

/** Runs the channel list's exposure check once the list has been laid out ([kind] 1). */
class ExposureCheckTask(private val fragment: NewsListFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.checkExpose()
    }
}
