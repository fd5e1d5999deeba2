package io.branch.search.internal.doctor;

import android.content.Context;

import gc.m_2;

import java.util.List;

public final class PermissionDoctor implements BranchDoctor
{
    /**
     * Built once per doctor, in this fixed order. This doctor and StorageDoctor both include a
     * ReleaseLoggerCheck.
     */
    public final List checks = m_2.y(new HealthCheck[] { new UsageStatsCheck(), new ReleaseLoggerCheck(), new SearchInstanceCheck() });
    
    @Override
    public List getChecks() {
        return this.checks;
    }
    
    @Override
    public Object check(final Context c, final jc.c_2 continuation) {
        return BranchDoctor.DoctorRunner.runChecks(this, c, continuation);
    }
}
