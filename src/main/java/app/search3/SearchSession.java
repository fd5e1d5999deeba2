/*
 * Exposes only Companion, the shared SearchSessionCompanion instance.
 */
package app.search3;

import org.jetbrains.annotations.NotNull;

public interface SearchSession {

    @NotNull
    public static final SearchSessionCompanion Companion = SearchSessionCompanion.INSTANCE;
}
