// Stand-in for CameraX's device-wide quirks (CameraX is not served): this machine has no camera,
// so the list is empty.
package devicequirks;

import cameracore.ComponentProvider;

import java.util.Collections;

public final class CameraQuirks {
    public static final ComponentProvider quirks = new ComponentProvider(Collections.emptyList());
}
