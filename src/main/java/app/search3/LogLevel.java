/*
 * Log levels whose ordinals run from 0 for OFF to 4 for TRACE.
 */
package app.search3;

public enum LogLevel {

    OFF,
    ERROR,
    WARN,
    DEBUG,
    TRACE;
}
