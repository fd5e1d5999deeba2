/*
 * Callback contract that reports either ads loaded for a placement or an error code with its
 * message.
 */
package app.ads4;

import java.util.List;

public interface AdEventListener {
    void onLoaded(String placementId, List ads);

    void onError(int errorCode, String message);
}
