package io.branch.search.internal.services

import io.branch.search.internal.BranchSearchCore
import java.util.concurrent.locks.ReentrantLock

/**
 * The services of [core], whose jobs run one at a time under [lock] (see LockedBlockRunner).
 */
class ServiceLock(val core: BranchSearchCore, val lock: ReentrantLock) : ServicesImpl()
