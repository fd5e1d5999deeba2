// Stand-in for CameraX's image capture builder (a camera device; camera-core is not served): the options it fills.
package app.dispatch2;

public final class ActionPrefs {
    public final int kind;
    public final AdHandle options = new AdHandle();

    public ActionPrefs(int kind) {
        this.kind = kind;
    }
}
