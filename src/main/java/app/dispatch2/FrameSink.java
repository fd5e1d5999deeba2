/*
 * Receives frame info by frame number, and can be cleared.
 */
package app.dispatch2;

import capturemeta.FrameInfo;

public interface FrameSink {

    void onFrame(long frameNumber, FrameInfo info);

    void clear();
}
