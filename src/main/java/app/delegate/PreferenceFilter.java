/*
 * Declares one no-argument method, accept(), returning a boolean.
 */
package app.delegate;

public interface PreferenceFilter {

    public boolean accept();
}
