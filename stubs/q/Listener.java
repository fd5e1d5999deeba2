// Stand-in for CameraX's preview surface provider (a camera device; camera-core is not served): gives the
// surface a request asks for.
package q;

import app.dispatch2.AdHandle;

public interface Listener {
    void attachSurface(AdHandle request);
}
