package io.branch.search.internal.doctor;

import io.branch.search.internal.util.AppContextHelper;

/**
 * A named diagnostic. UsageStatsCheck, for example, returns a HealthRecord directly from diagnose.
 */
public interface HealthCheck
{
    String getName();
    
    Object diagnose(AppContextHelper helper, jc.c_2 continuation);
}
