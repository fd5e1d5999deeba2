// Firebase datatransport's priority mapping (not served): the stored number of a priority and back.
package P3;

import app.core.Priority;

public final class PriorityMapper {
    private PriorityMapper() {
    }

    public static Priority fromInt(int value) {
        Priority[] priorities = Priority.values();
        if (value < 0 || value >= priorities.length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priorities[value];
    }
}
