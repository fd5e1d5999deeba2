/*
 * A Runnable that also exposes a name, which is used as a grouping key.
 */
package app.ai;

public interface NamedRunnable extends Runnable {
    String getName();
}
