// Stand-in for CameraX's option visitor (camera-core is not served): copies each option it visits
// into the target's mutable options.
package camerainterop;

import cameraimpl.MutableOptions;

public class OptionVisitor {
    public final int kind;
    public final Object target;
    public final Object source;

    public OptionVisitor(int kind, Object target, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    public void visit(String id, Object value) {
        try {
            Object options = target.getClass().getField("delegate").get(target);
            ((MutableOptions) options).options.put(id, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
