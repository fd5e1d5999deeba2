// Firebase remote config's empty-result continuation (firebase-config is refused by the registry).
package v4;

import com.google.android.gms.tasks.Task;

public interface ResultCallback {
    Task<?> buildEmptyResult(Object input);
}
