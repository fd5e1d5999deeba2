package search.result;

import kotlincore.LazyMode;
import app.util4.ViewUtils;

public abstract class ContactConstants {
    public static final int DEFAULT_PRIORITY = 0;

    static {
        // Runs once at class load, before any subclass such as EmptyContact is first used.
        ViewUtils.createLazyByMode(LazyMode.PUBLICATION, PseudoImageDescriptor.INITIALIZER);
    }
}
