/*
 * One shared ActivityStarter instance, reached through INSTANCE; it adds no members of its own.
 */
package app.model2;

import starter.ActivityStarter;

public final class DefaultHolder extends ActivityStarter {
    public static final DefaultHolder INSTANCE = new DefaultHolder();
}
