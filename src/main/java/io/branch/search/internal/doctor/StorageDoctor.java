/*
 * Bundles the release-logger and proxy health checks into a BranchDoctor, building the list once
 * in the constructor; check passes this doctor to the interface's default implementation, which
 * reads that list through getChecks.
 */
package io.branch.search.internal.doctor;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class StorageDoctor implements BranchDoctor
{
    public final List checks;
    
    public StorageDoctor() {
        this.checks = CollectionsKt.listOf(new HealthCheck[] { new ReleaseLoggerCheck(), new BranchProxyCheck() });
    }
    
    @Override
    public List getChecks() {
        return this.checks;
    }
    
    @Override
    public Object check(final Context c, final kotlin.coroutines.Continuation continuation) {
        return BranchDoctor.DefaultImpls.check(this, c, continuation);
    }
}
