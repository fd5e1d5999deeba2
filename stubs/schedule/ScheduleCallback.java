// Firebase datatransport's schedule callback (not served): told null on success, else the error.
package schedule;

public interface ScheduleCallback {
    void onError(Exception error);
}
