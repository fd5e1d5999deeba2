package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Static list helpers in the form the Java callers use them.
 */
@SuppressWarnings("unchecked")
public abstract class CollectionUtils {
    public static <T> List<T> listOf(T[] elements) {
        return elements.length > 0 ? Arrays.asList(elements) : (List<T>) EmptyList.INSTANCE;
    }

    /**
     * The size of a collection, or the given default for any other iterable.
     */
    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }

    public static int sizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }

    public static <T> T getOrNull(int index, List<T> list) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> List<T> copyOf(Collection<T> collection) {
        return new ArrayList<>(collection);
    }
}
