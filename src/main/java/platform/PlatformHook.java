package platform;

import app.expression.ExpressionException;
import com.bumptech.glide.Registry;

/** Hooks of the platform setup: whether it is on, component registration and expression errors. */
public interface PlatformHook {
    boolean isEnabled();

    void onRegister(Registry registry);

    void onResponseHook(ExpressionException response);
}
