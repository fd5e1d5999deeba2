package app.state;

import java.util.List;

/**
 * The ads SDK's request configuration: the ids of the devices that get test ads.
 */
public final class StatusValue {
    public final List<String> testDeviceIds;

    public StatusValue(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }
}
