package io.branch.search.internal.services

/**
 * The job runner as a job's schedule check sees it (BranchServiceManager.schedule asks the check
 * before it schedules).
 */
interface CarouselItem
