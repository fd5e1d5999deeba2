/*
 * Single-method listener; onUpdate takes no arguments and returns nothing.
 */
package io.branch.search.internal.health;

public interface HealthCallback
{
    void onUpdate();
}
