package io.branch.search.internal.doctor;

import android.content.Context;

import gc.m_2;

import java.util.List;

public final class StorageDoctor implements BranchDoctor
{
    public final List checks;
    
    public StorageDoctor() {
        // Unlike PermissionDoctor, this has no usage-stats or search-instance checks.
        // ReleaseLoggerCheck appears in both doctors.
        this.checks = m_2.y(new HealthCheck[] { new ReleaseLoggerCheck(), new BranchProxyCheck() });
    }
    
    @Override
    public List getChecks() {
        return this.checks;
    }
    
    @Override
    public Object check(final Context c, final jc.c_2 continuation) {
        return BranchDoctor.DoctorRunner.runChecks(this, c, continuation);
    }
}
