// Stand-in for miuix's Folme animation library (not served by any registry): the style of the
// targets; to, setTo and resetTo apply the given values at once (an AnimState, or pairs of a
// property or a property name and its value), and tell the listeners of any AnimConfig given.
package miuix.animation;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Map;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;

public final class FolmeStyle {
    private final Object[] targets;

    FolmeStyle(Object[] targets) {
        this.targets = targets;
    }

    public FolmeStyle state() {
        return this;
    }

    public FolmeStyle touch() {
        return this;
    }

    public FolmeStyle to(Object... args) {
        return setTo(args);
    }

    public FolmeStyle resetTo(Object... args) {
        return setTo(args);
    }

    public FolmeStyle setTo(Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof AnimState) {
                for (Map.Entry<Object, Double> entry : ((AnimState) arg).values.entrySet()) {
                    apply(entry.getKey(), entry.getValue());
                }
            } else if ((arg instanceof FloatProperty || arg instanceof String) && i + 1 < args.length
                    && args[i + 1] instanceof Number) {
                apply(arg, (Number) args[++i]);
            }
        }
        for (Object arg : args) {
            if (arg instanceof AnimConfig) {
                for (TransitionListener listener : ((AnimConfig) arg).listeners) {
                    listener.onBegin(targets);
                    listener.onComplete(targets);
                }
            }
        }
        return this;
    }

    /** Touch feedback is not animated. */
    public void onMotionEventEx(View view, MotionEvent event) {
    }

    public void handleTouchOf(View view, AnimConfig... configs) {
    }

    @SuppressWarnings("unchecked")
    private void apply(Object property, Number value) {
        for (Object target : targets) {
            if (property instanceof FloatProperty) {
                ((FloatProperty<Object>) property).setValue(target, value.floatValue());
            } else {
                // A named property is set through the target's setter, e.g. "blurRadius" through
                // setBlurRadius(int).
                String name = (String) property;
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        try {
                            Class<?> type = method.getParameterTypes()[0];
                            method.invoke(target, type == int.class ? (Object) value.intValue() : (Object) value.floatValue());
                        } catch (ReflectiveOperationException ignored) {
                        }
                        break;
                    }
                }
            }
        }
    }
}
