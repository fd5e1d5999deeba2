package app.search.base;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Supplies the pools that sessions use for background, network and IO work.
 */
public interface ExecutorProvider {

    ThreadPoolExecutor getBackgroundExecutor();

    ThreadPoolExecutor getNetworkExecutor();

    ThreadPoolExecutor getIoExecutor();
}
