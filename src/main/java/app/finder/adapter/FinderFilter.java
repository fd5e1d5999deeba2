/*
 * Predicate whose test is chosen by the int given at construction: 0 keeps search cards of type 1,
 * 1 and 2 keep non-null objects, 3 keeps containers with elements, 4 keeps containers of type 11,
 * and any other value keeps Bluetooth A2DP or SCO audio devices. Each branch casts its input, so
 * the code must match the element type.
 */
package app.finder.adapter;

import android.media.AudioDeviceInfo;


import com.mi.appfinder.common.bean.FinderContainer;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class FinderFilter implements Predicate {
    public final int type;

    public FinderFilter(int i) {
        this.type = i;
     }

    @Override
    public final boolean test(Object t) {
        switch (this.type) {
            case 0:
                return ((SearchCard) t).type == 1;

            case 1:
                return Objects.nonNull(t);

            case 2:
                return Objects.nonNull((FinderContainer) t);

            case 3:
                List list = ((FinderContainer) t).mElements;
                // The container itself must be non-null; a null element list counts as empty and
                // is rejected.
                return (list == null || list.isEmpty()) ? false : true;

            case 4:
                FinderContainer finderContainer = (FinderContainer) t;
                return finderContainer != null && finderContainer.mContainerType == 11;

            default:
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) t;
                return audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        }
    }
}
