package loader;

import java.util.HashMap;

/**
 * The request parameters that loaders share; a region change clears them so they are built again
 * for the new region.
 */
public final class LoaderUtils {
    public static final HashMap params = new HashMap();

    private LoaderUtils() {
    }
}
