package feature.registry;

import android.os.Handler;
import android.os.Message;

import java.io.PrintWriter;

/**
 * The launcher overlay's main-thread message handler while no search window is wanted
 * (client_options without bit 1): it takes no message, and calls and dumps do nothing.
 * SearchOverlayHandler handles them when the search window is on.
 */
public class OverlayHandlerBase implements Handler.Callback {
    public final int kind;

    public OverlayHandlerBase(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public void onCall() {
    }

    public void onCallAsync() {
    }

    public void dumpState(PrintWriter printWriter) {
    }
}
