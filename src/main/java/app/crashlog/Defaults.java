/*
 * Holds one shared TaskInfo, created when the class loads.
 */
package app.crashlog;

import tasks.TaskInfo;

public abstract class Defaults {

    public static final TaskInfo helper = new TaskInfo();
}
