// Stand-in for CameraX's built config (camera-core is not served): the options and their kind.
package camera2;

import cameraimpl.OptionsBundle;

public class ConfigBundle {
    public final OptionsBundle options;
    public final int kind;

    public ConfigBundle(OptionsBundle options, int kind) {
        this.options = options;
        this.kind = kind;
    }
}
