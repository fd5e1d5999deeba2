/*
 * Filters file names in one of two modes, set by the constructor used: a String keeps names that
 * begin with that prefix and contain "@", and a Pattern keeps names that the regex fully matches.
 */
package app.crash.monitor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.regex.Pattern;

public final class LogFileFilter implements FilenameFilter {

    public final int mode;
    public final Serializable pattern;

    public LogFileFilter(String pattern) {
        this.mode = 0;
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch(this.mode) {
            case 0:
                return name.startsWith((String)this.pattern) && name.contains("@");
            default:
                // matches() needs the whole name to fit the regex, not just part of it.
                return ((Pattern)this.pattern).matcher(name).matches();
        }
    }

    public LogFileFilter(Pattern pattern) {
        this.mode = 1;
        if (pattern == null) {
            throw new NullPointerException();
        } else {
            this.pattern = pattern;
        }
    }
}
