package app.search.base;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Supplies the pools that sessions use for background, network and IO work.
 */
public interface ExecutorProvider {

    ThreadPoolExecutor getBackgroundExecutor();

    ThreadPoolExecutor getNetworkExecutor();

    ThreadPoolExecutor getIoExecutor();

    /** The background pool, as the finder's search request asks for it. */
    default ThreadPoolExecutor get() {
        return getBackgroundExecutor();
    }
}
