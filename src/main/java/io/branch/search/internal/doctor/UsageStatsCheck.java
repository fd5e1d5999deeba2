/*
 * Reports whether the app may read usage statistics by turning the app-ops mode and runtime
 * permission from AppContextHelper into a HealthRecord. An allowed mode gives success, a default
 * mode with the permission granted gives a warning, and anything else gives an error. modeName
 * turns a mode number into readable text for the error message.
 */
package io.branch.search.internal.doctor;

import io.branch.search.doctor.HealthRecord;
import io.branch.search.doctor.HealthStatus;
import io.branch.search.internal.util.AppContextHelper;

public final class UsageStatsCheck implements HealthCheck
{
    public final String name;
    
    public UsageStatsCheck() {
        this.name = "AppUsageStats Permissions";
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public Object diagnose(final AppContextHelper helper, final kotlin.coroutines.Continuation continuation) {
        // Modes follow Android's AppOpsManager numbering, with 0 allowed and 3 default; every
        // other value, such as 1 or 4, takes the error branch, which reads the mode a second time
        // to name it.
        switch (helper.getUsageStatsOpMode()) {
            default: {
                return new HealthRecord(HealthStatus.ERROR, "App usage should return MODE_ALLOWED, but " + this.modeName(helper.getUsageStatsOpMode()) + " was returned");
            }
            case 3: {
                if (helper.getUsageStatsPermission() == 0) {
                    return new HealthRecord(HealthStatus.WARNING, "App usage return MODE_DEFAULT instead of MODE_ALLOWED, but runtime permission was granted");
                }
                return new HealthRecord(HealthStatus.ERROR, "App usage return MODE_DEFAULT and runtime permission was not granted");
            }
            case 0: {
                return new HealthRecord(HealthStatus.SUCCESS, null);
            }
        }
    }
    
    public final String modeName(final int n) {
        switch (n) {
            default: {
                // Values outside 0 to 4 keep their number in the text, so 7 gives Unknown(7).
                return "Unknown(" + n + ')';
            }
            case 4: {
                return "MODE_FOREGROUND";
            }
            case 3: {
                return "MODE_DEFAULT";
            }
            case 2: {
                return "MODE_ERRORED";
            }
            case 1: {
                return "MODE_IGNORED";
            }
            case 0: {
                return "MODE_ALLOWED";
            }
        }
    }
}
