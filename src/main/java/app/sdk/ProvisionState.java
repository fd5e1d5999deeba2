package app.sdk;

/** Whether the device had finished its setup when the provisioning setting last changed. */
public final class ProvisionState {
    public static boolean provisioned;

    private ProvisionState() {
    }
}
