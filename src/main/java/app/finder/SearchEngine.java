package app.finder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.async.TaskRunner;

/**
 * The process-wide app data of the finder: the application context, the search worker thread
 * and the RecallEngine that loads and queries the installed apps on it. An AppChangeMonitor keeps
 * that data in step with apps installed, removed or changed later.
 */
public final class SearchEngine {
    private static SearchEngine instance;

    public final Context context;
    public final Handler worker;
    public final RecallEngine engine;

    private SearchEngine(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("AppFinder-search");
        thread.start();
        this.worker = new Handler(thread.getLooper());
        this.engine = new RecallEngine(this);
        new TaskRunner(28, new AppChangeMonitor(engine), this).run();
    }

    /** The installed apps' model, as the app-name lookups name the recall engine. */
    public RecallEngine getAppModel() {
        return engine;
    }

    public static synchronized SearchEngine getInstance(Context context) {
        if (instance == null) {
            instance = new SearchEngine(context.getApplicationContext());
        }
        return instance;
    }
}
