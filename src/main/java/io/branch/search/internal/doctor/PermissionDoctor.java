/*
 * Bundles three health checks into a BranchDoctor; check hands this doctor to the interface's
 * default implementation, which reaches the list only through getChecks, so changing the list
 * changes what runs.
 */
package io.branch.search.internal.doctor;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PermissionDoctor implements BranchDoctor
{
    public final List checks = CollectionsKt.listOf(new HealthCheck[] { new UsageStatsCheck(), new ReleaseLoggerCheck(), new SearchInstanceCheck() });
    
    @Override
    public List getChecks() {
        return this.checks;
    }
    
    @Override
    public Object check(final Context c, final kotlin.coroutines.Continuation<? super io.branch.search.doctor.DoctorSummary> continuation) {
        return BranchDoctor.DefaultImpls.check(this, c, continuation);
    }
}
