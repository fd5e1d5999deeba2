package sources;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * A launcher activity of one user profile. Two refs are equal when both component and user are.
 */
public class ActivityRef {
    public final ComponentName componentName;
    public final UserHandle user;

    public ActivityRef(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActivityRef)) {
            return false;
        }
        ActivityRef other = (ActivityRef) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, user);
    }
}
