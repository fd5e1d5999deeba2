package io.branch.search.doctor

/**
 * Status of a doctor check, from healthy to failed.
 */
public enum class HealthStatus {
    SUCCESS,
    WARNING,
    ERROR
}
